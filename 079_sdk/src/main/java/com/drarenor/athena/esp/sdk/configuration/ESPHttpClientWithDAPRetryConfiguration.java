/*
 * Builds the SDK's two Apache HttpClient instances with DAP-style retry once Spring loads it,
 * which requires every listed retry class on the classpath and espDAPHttpRetryEnabled to be unset
 * or "true". The constructor first copies pool-size and timeout properties into the static
 * ParamConstant fields, and the clients are built later from those fields. The bean method builds
 * one DWHttpRetryManager, substituting defaults for missing optional beans. It turns that manager
 * into a request retry handler and a response retry strategy, then builds a default client and a
 * load-balancing client that share both. Each client is run through Spring's bean post-processors
 * and stored in EspHttpClientConfig, and legacy mode is switched off only when the retry config
 * provider is present.
 */
package com.drarenor.athena.esp.sdk.configuration;

import com.drarenor.athena.esp.sdk.connection.LoadBalanceHttpClientFactory;
import com.drarenor.athena.esp.sdk.constants.ParamConstant;
import com.drarenor.athena.esp.sdk.http.client.ESPHttpAPIInfoProvider;
import com.drarenor.athena.esp.sdk.http.client.ESPLoadBalanceRequestRetryHandlerWrapper;
import com.drarenor.athena.esp.sdk.init.EspHttpClientConfig;
import com.drarenor.http.client.DWAPIResponseRetryStrategy;
import com.drarenor.http.client.DWDefaultAPIResponseRetryStrategy;
import com.drarenor.http.client.DWDefaultHttpRequestRetryHandler;
import com.drarenor.http.client.DWHTTPHostAppIdMapMapper;
import com.drarenor.http.client.DWHTTPHostAppIdMapper;
import com.drarenor.http.client.DWHttpRetryManager;
import com.drarenor.http.client.DWHttpRetryProperties;
import com.drarenor.http.client.DWHttpTargetEAIServiceInfo;
import com.drarenor.http.client.config.DWHttpAPIInfoProvider;
import com.drarenor.http.client.config.DWHttpRetryConfigProvider;
import com.drarenor.http.client.config.apollo.DWApolloHttpAPIInfoProvider;
import com.drarenor.loadbalance.esp.ESPLoadBalanceUtil;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(
        value = {
                DWHttpTargetEAIServiceInfo.class,
                DWHTTPHostAppIdMapper.class,
                DWHttpRetryManager.class,
                DWDefaultHttpRequestRetryHandler.class,
                DWApolloHttpAPIInfoProvider.class,
                DWHttpRetryConfigProvider.class,
                DWHttpRetryProperties.class
        }
)
@ConditionalOnProperty(
        name = "espDAPHttpRetryEnabled",
        havingValue = "true",
        matchIfMissing = true
)
public class ESPHttpClientWithDAPRetryConfiguration {
    private static Log log = LogFactory.getLog(ESPHttpClientWithDAPRetryConfiguration.class);

    // Runs before the bean method below, because Spring must construct this configuration instance
    // before it can call its instance bean method, so the ParamConstant overrides are in place
    // when the pools are sized. Unset properties leave the existing static values untouched. A
    // non-numeric value makes Integer.parseInt throw NumberFormatException, which fails creation
    // of this configuration.
    public ESPHttpClientWithDAPRetryConfiguration(ApplicationContext applicationContext) {
        String maxTotalString = applicationContext.getEnvironment().getProperty("espHttpClientMaxTotal");
        String maxPerRouteString = applicationContext.getEnvironment().getProperty("espHttpClientDefaultMaxPerRoute");
        String connectTimeoutString = applicationContext.getEnvironment().getProperty("espHttpClientConnectTimeout");
        log.info("ESPHttpClientWithDAPRetryConfiguration http client config");
        log.info("espHttpClientMaxTotal = " + maxTotalString);
        log.info("espHttpClientDefaultMaxPerRoute = " + maxPerRouteString);
        log.info("espHttpClientConnectTimeout = " + connectTimeoutString);
        if (maxTotalString != null) {
            ParamConstant.MAX_TOTAL = Integer.parseInt(maxTotalString);
        }
        if (maxPerRouteString != null) {
            ParamConstant.DEFAULT_MAX_PERROUTE = Integer.parseInt(maxPerRouteString);
        }
        if (connectTimeoutString != null) {
            ParamConstant.CONNECT_TIME_OUT = Integer.parseInt(connectTimeoutString);
        }
    }

    // Applies the optional connection eviction settings to a builder that has not been built yet,
    // so it must run before build(). Both callers invoke it once per client, so each client reads
    // the same two properties.
    private void intiHTTPPoolConfigs(ApplicationContext applicationContext, HttpClientBuilder httpClientBuilder) {
        String evictExpiredConnectionsString = applicationContext.getEnvironment().getProperty("espHttpClientEvictExpiredConnections");
        String evictIdleConnectionsMaxIdleTimeString = applicationContext.getEnvironment().getProperty("espHttpClientEvictIdleConnectionsMaxIdleTime");
        log.info("espHttpClientEvictExpiredConnections = " + evictExpiredConnectionsString);
        log.info("espHttpClientEvictIdleConnectionsMaxIdleTime = " + evictIdleConnectionsMaxIdleTimeString);
        // Boolean.parseBoolean returns false for null or any text other than "true"
        // (case-insensitive), so expired-connection eviction stays off unless the property is
        // exactly true.
        boolean isEvictExpiredConnections = Boolean.parseBoolean(evictExpiredConnectionsString);
        if (isEvictExpiredConnections) {
            httpClientBuilder.evictExpiredConnections();
        }
        if (evictIdleConnectionsMaxIdleTimeString != null) {
            // The value is read as milliseconds, so "30000" evicts connections idle for more than
            // 30 seconds; a non-numeric value throws NumberFormatException out of client
            // construction.
            long evictIdleConnectionsMaxIdleTime = Long.parseLong(evictIdleConnectionsMaxIdleTimeString);
            httpClientBuilder.evictIdleConnections(evictIdleConnectionsMaxIdleTime, TimeUnit.MILLISECONDS);
        }
    }

    // Returns the retry manager as a bean even when the clients are not built, so other beans can
    // still depend on it. Building the clients here, as a side effect, ties their creation to this
    // bean being created.
    @Bean("esp-sdk-dw-httpclient-retry-manager")
    public DWHttpRetryManager getESPHttpRetryManager(ApplicationContext applicationContext,
                                                     DWHttpRetryConfigProvider retryConfigProvider,
                                                     ObjectProvider<DWHTTPHostAppIdMapper> hostAppIdMapperObjectProvider,
                                                     ObjectProvider<DWHttpRetryProperties> retryPropertiesObjectProvider,
                                                     ObjectProvider<ESPLoadBalanceUtil> espLoadBalanceUtilProvider,
                                                     ObjectProvider<List<HttpRoutePlanner>> httpRoutePlannerList
                                                     ) {
        log.info("ESPHttpClientWithDAPRetryConfiguration start to init esp-sdk HttpClient object...");

        // init load balance componets
        {
            try {
                // The return values are discarded, so these calls only resolve these beans,
                // creating them if they are defined. Any failure, including a missing class, is
                // swallowed, so neither bean is required.
                httpRoutePlannerList.getIfAvailable();
                espLoadBalanceUtilProvider.getIfAvailable();
            } catch (Throwable e) {
                // load balance components are optional
            }
        }



        // base componets
        { // init DWHttpRetryManager
            // search DWHTTPHostAppidMapper bean
            DWHTTPHostAppIdMapper hostAppIdMapper = hostAppIdMapperObjectProvider.getIfAvailable();
            if (hostAppIdMapper == null) {
                log.warn("ESPHttpClientWithDAPRetryConfiguration can not find DWHTTPHostAppIdMapper bean in the environment, use emptyMap instead!");
                // Falls back to a mapper over an empty map, so no host is mapped to an app id
                // instead of the bean failing.
                hostAppIdMapper = new DWHTTPHostAppIdMapMapper(Collections.emptyMap());
            }

            // search DWHttpRetryProperties bean
            DWHttpRetryProperties retryProperties = retryPropertiesObjectProvider.getIfAvailable();
            if (retryProperties == null) {
                retryProperties = new DWHttpRetryProperties();
                log.warn("ESPHttpClientWithDAPRetryConfiguration can not find DWHttpRetryProperties bean in the environment, use default instance instead!");
                log.info(">>> isEaiAPIDefaultConfigEnabled = " + retryProperties.isEaiAPIDefaultConfigEnabled());
                log.info(">>> isGeneralAPIDefaultConfigEnabled = " + retryProperties.isGeneralAPIDefaultConfigEnabled());
                log.info(">>> isGeneralAPIUserConfigCheckIdempotence = " + retryProperties.isUserConfigCheckIdempotence());
            }

            // check if required beans exist
            boolean requiredBeanExists = true;
            {
                if (retryConfigProvider == null) {
                    log.warn(String.format("ESPHttpClientWithDAPRetryConfiguration required bean(class=%s) is not exist!", DWHttpRetryConfigProvider.class.getName()));
                    requiredBeanExists = false;
                }
            }

            // ESPHttpAPIInfoProvider is always used here; any DWHttpAPIInfoProvider bean in the
            // context is not consulted.
            DWHttpAPIInfoProvider apiInfoProvider = new ESPHttpAPIInfoProvider();
            DWHttpRetryManager espRetryManager = new DWHttpRetryManager(retryConfigProvider, apiInfoProvider, hostAppIdMapper, retryProperties);

            // The handler decides retries for requests that fail with an exception, and the
            // strategy decides retries based on the response. Both consult the same manager, so a
            // single configuration governs both kinds of retry on both clients.
            DWDefaultHttpRequestRetryHandler requestRetryHandler = new DWDefaultHttpRequestRetryHandler(espRetryManager);
            DWDefaultAPIResponseRetryStrategy responseRetryStrategy = new DWDefaultAPIResponseRetryStrategy(espRetryManager);

            if (requiredBeanExists) {
                log.info("ESPHttpClientWithDAPRetryConfiguration init esp-sdk HTTPCleint...");
                initDefaultHttpClient(applicationContext, requestRetryHandler, responseRetryStrategy);
                initLoadBalanceHttpClient(applicationContext, requestRetryHandler, responseRetryStrategy);
                // Reached only after both clients are stored, so EspHttpClientConfig leaves legacy
                // mode only when the retry-enabled clients exist.
                EspHttpClientConfig.setLegacyMode(false);
                log.info("ESPHttpClientWithDAPRetryConfiguration init esp-sdk HttpClient object completed!");
            } else {
                log.warn("ESPHttpClientWithDAPRetryConfiguration required bean is not exist, esp-sdk will use legacy http invocation mode!");
            }

            return espRetryManager;
        }
    }

    // Builds the non-load-balanced client and stores it as EspHttpClientConfig's default client.
    private void initDefaultHttpClient(ApplicationContext applicationContext, HttpRequestRetryHandler requestRetryHandler, DWAPIResponseRetryStrategy responseRetryStrategy) {
        PoolingHttpClientConnectionManager connManager;
        try {
            SSLContext sslContext = SSLContexts.custom().build();
            // Restricts HTTPS to TLSv1.2. A null cipher-suite array means the socket factory keeps
            // the default suites, and the context built from SSLContexts.custom() uses default
            // trust material.
            SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(sslContext,
                    new String[]{"TLSv1.2"},
                    null,
                    SSLConnectionSocketFactory.getDefaultHostnameVerifier());
            Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory())
                    .register("https", sslConnectionSocketFactory)
                    .build();
            connManager = new PoolingHttpClientConnectionManager(registry);
        } catch (Exception e) {
            // If building the TLS registry throws, the pool falls back to HttpClient's default
            // socket registry rather than aborting client setup.
            connManager = new PoolingHttpClientConnectionManager();
        }
        // Both limits are floors, not caps: the pool gets max(200, MAX_TOTAL), so a configured 150
        // becomes 200 while 500 stays 500. The per-route limit is likewise at least 100.
        connManager.setMaxTotal((200 >= ParamConstant.MAX_TOTAL) ? 200 : ParamConstant.MAX_TOTAL);
        connManager.setDefaultMaxPerRoute((100 >= ParamConstant.DEFAULT_MAX_PERROUTE) ? 100 : ParamConstant.DEFAULT_MAX_PERROUTE);

        HttpClientBuilder httpClientBuilder = HttpClients.custom().setConnectionManager(connManager);
        if (null != ParamConstant.CONNECT_TIME_OUT) {
            // One value serves as socket read timeout, connect timeout and pool-lease timeout, all
            // in milliseconds. When CONNECT_TIME_OUT is null, none is set and the library defaults
            // apply.
            RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(ParamConstant.CONNECT_TIME_OUT).setConnectTimeout(ParamConstant.CONNECT_TIME_OUT).setConnectionRequestTimeout(ParamConstant.CONNECT_TIME_OUT).build();
            httpClientBuilder.setDefaultRequestConfig(requestConfig);
        }
        intiHTTPPoolConfigs(applicationContext, httpClientBuilder);
        CloseableHttpClient closeableHttpClient = httpClientBuilder
                .setRetryHandler(requestRetryHandler)
                .setServiceUnavailableRetryStrategy(responseRetryStrategy)
                .build();

        // The stored client may be a post-processed replacement of the one just built, so callers
        // must go through EspHttpClientConfig rather than keep this local.
        CloseableHttpClient maybeSpringBean = tryToBuildSpringBean(applicationContext, closeableHttpClient);

        EspHttpClientConfig.setDefaultHttpClient(maybeSpringBean);
    }

    // Mirrors the default client's pool and timeout setup, but starts from the factory's
    // route-planning builder and wraps the shared retry handler for load-balanced requests.
    private void initLoadBalanceHttpClient(ApplicationContext applicationContext, HttpRequestRetryHandler requestRetryHandler, DWAPIResponseRetryStrategy responseRetryStrategy ) {
        PoolingHttpClientConnectionManager connManager;
        try {
            SSLContext sslContext = SSLContexts.custom().build();
            SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(sslContext,
                    new String[]{"TLSv1.2"},
                    null,
                    SSLConnectionSocketFactory.getDefaultHostnameVerifier());
            Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory())
                    .register("https", sslConnectionSocketFactory)
                    .build();
            connManager = new PoolingHttpClientConnectionManager(registry);
        } catch (Exception e) {
            connManager = new PoolingHttpClientConnectionManager();
        }
        connManager.setMaxTotal((200 >= ParamConstant.MAX_TOTAL) ? 200 : ParamConstant.MAX_TOTAL);
        connManager.setDefaultMaxPerRoute((100 >= ParamConstant.DEFAULT_MAX_PERROUTE) ? 100 : ParamConstant.DEFAULT_MAX_PERROUTE);

        HttpClientBuilder httpClientBuilder = LoadBalanceHttpClientFactory.getLoadblanceClientBuildWithRoutePlan();
        if (null != ParamConstant.CONNECT_TIME_OUT) {
            RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(ParamConstant.CONNECT_TIME_OUT).setConnectTimeout(ParamConstant.CONNECT_TIME_OUT).setConnectionRequestTimeout(ParamConstant.CONNECT_TIME_OUT).build();
            httpClientBuilder.setDefaultRequestConfig(requestConfig);
        }
        intiHTTPPoolConfigs(applicationContext, httpClientBuilder);
        // The connection manager is set on the builder here, after the timeouts and eviction
        // settings, so this pool replaces any manager the factory builder may already carry.
        CloseableHttpClient closeableHttpClient = httpClientBuilder.setConnectionManager(connManager)
                .setRetryHandler(new ESPLoadBalanceRequestRetryHandlerWrapper(requestRetryHandler))
                .setServiceUnavailableRetryStrategy(responseRetryStrategy)
                .build();

        CloseableHttpClient maybeSpringBean = tryToBuildSpringBean(applicationContext, closeableHttpClient);

        EspHttpClientConfig.setLoadbalanceHttpClient(maybeSpringBean);
    }

    // Returns sourceHttpClient unchanged unless post-processing is enabled and succeeds; either
    // property defaults to "true" when absent.
    private CloseableHttpClient tryToBuildSpringBean(ApplicationContext applicationContext, CloseableHttpClient sourceHttpClient) {
        Object maybeSpringBean = sourceHttpClient;

        String httpclientApplyBeanEnabled = applicationContext.getEnvironment().getProperty("espDAPHttpClientApplyBeanEnabled", "true");
        String lookupToTopParentAppContext = applicationContext.getEnvironment().getProperty("espDAPHttpClientApplyBeanUseTopAppContext", "true");
        log.info("espDAPHttpClientApplyBeanEnabled = " + httpclientApplyBeanEnabled);
        log.info("espDAPHttpClientApplyBeanUseTopAppContext = " + lookupToTopParentAppContext);
        if (Boolean.TRUE.equals(Boolean.parseBoolean(httpclientApplyBeanEnabled))) {
            log.info(String.format(">> current application context(id=%s) = %s", applicationContext.getId(), applicationContext));
            if (Boolean.TRUE.equals(Boolean.parseBoolean(lookupToTopParentAppContext))) {
                // Climbs while the next parent itself has a parent, so the walk stops one level
                // below the outermost context. With child→P→R it ends at P; with child→R it stays
                // at the child.
                ApplicationContext parentContext = applicationContext.getParent();
                while (parentContext != null && parentContext.getParent() != null) {
                    applicationContext = parentContext;
                    parentContext = applicationContext.getParent();
                }

            }
            log.info(String.format(">> final application context(id=%s) = %s", applicationContext.getId(), applicationContext));

            // try to make bean
            try {
            	// Applies only the after-initialization post-processors, under the bean name
            	// "esp-sdk-httpclient-source", so a post-processor may return a proxy or wrapper
            	// in place of the client. The client is never registered in the context.
            	maybeSpringBean = applicationContext.getAutowireCapableBeanFactory().applyBeanPostProcessorsAfterInitialization(sourceHttpClient, "esp-sdk-httpclient-source");
            } catch (Throwable e) {
                // On any failure the unprocessed client is kept, so client setup proceeds without
                // the post-processors.
                log.error("Can not apply DAP HttpClient to Spring Bean!", e);
            }
        }
        return (CloseableHttpClient) maybeSpringBean;
    }

}

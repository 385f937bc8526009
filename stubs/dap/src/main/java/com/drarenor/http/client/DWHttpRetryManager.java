// A stand-in for the platform's DAP framework: decides whether a failed call is retried, from the retry settings and the retry event handler.
package com.drarenor.http.client;

import com.drarenor.http.client.config.DWHttpAPIInfoProvider;
import com.drarenor.http.client.config.DWHttpRetryConfigProvider;
import com.drarenor.http.client.event.DWHttpRetryEvent;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.protocol.HttpContext;

public class DWHttpRetryManager {

    private static final List<String> IDEMPOTENT_METHODS = Arrays.asList("GET", "HEAD", "PUT", "DELETE", "OPTIONS");

    private final DWHttpRetryConfigProvider retryConfigProvider;
    private final DWHttpAPIInfoProvider apiInfoProvider;
    private final DWHTTPHostAppIdMapper hostAppIdMapper;
    private final DWHttpRetryProperties retryProperties;
    private DWHttpRetryEventHandler retryEventHandler;

    public DWHttpRetryManager(DWHttpRetryConfigProvider retryConfigProvider, DWHttpAPIInfoProvider apiInfoProvider,
                              DWHTTPHostAppIdMapper hostAppIdMapper, DWHttpRetryProperties retryProperties) {
        this.retryConfigProvider = retryConfigProvider;
        this.apiInfoProvider = apiInfoProvider;
        this.hostAppIdMapper = hostAppIdMapper;
        this.retryProperties = retryProperties;
    }

    public void setRetryEventHandler(DWHttpRetryEventHandler retryEventHandler) {
        this.retryEventHandler = retryEventHandler;
    }

    /** statusCode is null when the call failed with an I/O error */
    public boolean shouldRetry(HttpContext context, int executionCount, Integer statusCode) {
        HttpClientContext clientContext = HttpClientContext.adapt(context);
        HttpRequest request = clientContext.getRequest();
        String appId = getAppId(clientContext);
        if (request == null || executionCount > retryConfigProvider.getMaxRetryCount(appId)) {
            return false;
        }
        if (statusCode != null && !retryConfigProvider.getRetryStatusCodes().contains(statusCode)) {
            return false;
        }
        if (apiInfoProvider.getEAIServiceInfo(request) != null) {
            if (!retryProperties.isEaiAPIDefaultConfigEnabled()) {
                return false;
            }
        } else if (!retryProperties.isGeneralAPIDefaultConfigEnabled()
                || retryProperties.isUserConfigCheckIdempotence()
                && !IDEMPOTENT_METHODS.contains(request.getRequestLine().getMethod())) {
            return false;
        }
        if (retryEventHandler != null) {
            DWHttpRetryEvent event = new DWHttpRetryEvent(request, context, executionCount);
            retryEventHandler.beforeRetry(event);
            return !event.isStopped();
        }
        return true;
    }

    public long getRetryInterval(HttpContext context) {
        return retryConfigProvider.getRetryInterval(context == null ? null : getAppId(HttpClientContext.adapt(context)));
    }

    private String getAppId(HttpClientContext context) {
        HttpHost host = context.getTargetHost();
        return host == null ? null : hostAppIdMapper.getAppId(host.getHostName());
    }
}

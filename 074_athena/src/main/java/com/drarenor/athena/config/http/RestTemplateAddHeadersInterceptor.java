/*
 * Stamps every outgoing RestTemplate request with locale, application token and routerKey headers,
 * taken from the current request and thread context. Each header is added only if the caller has
 * not already set it, so explicit values always win.
 */
package com.drarenor.athena.config.http;

import com.drarenor.athena.athena_deployer_service.util.DeployerServiceCurThreadInfoUtils;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.utils.CurThreadInfoUtils;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class RestTemplateAddHeadersInterceptor implements ClientHttpRequestInterceptor {

    /**
     * Value of the rest-url.appToken property, sent as the digi-middleware-auth-app header.
     */
    @Value("${rest-url.appToken}")
    private String appToken;

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        HttpHeaders headers = request.getHeaders();
        if(!headers.containsKey("locale")){
            headers.add("locale", LocaleContextHolder.getLocale().toString());
        }
        if(!headers.containsKey("digi-middleware-auth-app")){
            headers.add("digi-middleware-auth-app", appToken);
        }
        if(!headers.containsKey("routerKey")){
            // The routerKey is taken from the first available source in this order: the thread's
            // router key, the logged-in user's tenant id, the deployer service's thread router
            // key. If none of these yields a value, the literal "noRouterKey" is sent, so the
            // header is always present.
            String tenantId = CurThreadInfoUtils.getRouterKey();
            if(!StringUtils.isEmpty(tenantId)){
                headers.add("routerKey",tenantId);
            }else if (null != AthenaUserLocal.getUser()){
                tenantId =  AthenaUserLocal.getUser().getTenantId();
                headers.add("routerKey",tenantId);
            }else if(!StringUtils.isEmpty(DeployerServiceCurThreadInfoUtils.getRouterKey())){
                headers.add("routerKey", DeployerServiceCurThreadInfoUtils.getRouterKey());
            }else{
                headers.add("routerKey", "noRouterKey");
            }
        }
        ClientHttpResponse response = execution.execute(request, body);
        return response;
    }
}

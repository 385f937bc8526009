/*
 * Fills in locale, app-token and routerKey headers on outgoing RestTemplate requests. Each header
 * is added only if the caller has not already set it.
 */
package com.drarenor.athena.athenadeployer.config.http;

import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;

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
    @Value("${appToken}")
    private String appToken;

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        HttpHeaders headers = request.getHeaders();
        if (!headers.containsKey("locale")){
            // Locale.toString form, for example "zh_CN", taken from the current thread's
            // LocaleContextHolder.
            headers.add("locale", LocaleContextHolder.getLocale().toString());
        }
        if (!headers.containsKey("digi-middleware-auth-app")) {
            headers.add("digi-middleware-auth-app", appToken);
        }
        // routerKey depends on a user stored in AthenaUserLocal. On threads without one, no
        // routerKey header is added.
        if (!headers.containsKey("routerKey") && null != AthenaUserLocal.getUser()) {
            String tenantId = AthenaUserLocal.getUser().getTenantId();
            // A null or empty tenant id falls back to the literal "noRouterKey", so the header is
            // still present.
            if (!StringUtils.isEmpty(tenantId)) {
                headers.add("routerKey", tenantId);
            } else {
                headers.add("routerKey", "noRouterKey");
            }
        }
        ClientHttpResponse clientHttpResponse = execution.execute(request, body);
        return clientHttpResponse;
    }
}

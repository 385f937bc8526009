// A stand-in for the platform's DAP framework: sends requests through an HttpClient built with the DW retry handler and retry strategy.
package com.drarenor.http.client;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.app.service.utils.DWServiceChainUtils;
import com.drarenor.http.client.exception.DWHttpFailedException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class DWHttpClient {

    private static final String[] CONTEXT_HEADERS = {"token", "locale", "routerKey", "security-token"};

    private final CloseableHttpClient httpClient;
    private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public DWHttpClient(CloseableHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /** the raw response, whatever its status */
    public HttpResponse execute(HttpUriRequest request, Map<String, String> headers, DWRequestOption option,
                                HttpContext context) throws DWHttpFailedException, IOException {
        if (headers != null) {
            headers.forEach(request::setHeader);
        }
        if (option != null && option.isAppendServiceContextHeaders()) {
            Map<String, Object> current = DWServiceContext.getContext().getRequestHeader();
            for (String name : CONTEXT_HEADERS) {
                if (current.get(name) != null && !request.containsHeader(name)) {
                    request.setHeader(name, current.get(name).toString());
                }
            }
            DWServiceChainUtils.beforeInvokeOutterAPI(request::setHeader);
        }
        return httpClient.execute(request, context);
    }

    /** the body read as responseType; DWHttpFailedException for a status of 400 or more */
    @SuppressWarnings("unchecked")
    public <T> T execute(HttpUriRequest request, Class<T> responseType, Map<String, String> headers, DWRequestOption option,
                         HttpContext context) throws DWHttpFailedException, IOException {
        HttpResponse response = execute(request, headers, option, context);
        String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
        int status = response.getStatusLine().getStatusCode();
        if (status >= 400) {
            throw new DWHttpFailedException(status, body);
        }
        if (body == null || responseType == String.class) {
            return (T) body;
        }
        return mapper.readValue(body, responseType);
    }
}

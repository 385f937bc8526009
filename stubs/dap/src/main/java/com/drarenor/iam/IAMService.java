// A stand-in for the platform's DAP framework: calls the IAM endpoint of the program's settings (iamUrl, iamApToken).
package com.drarenor.iam;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.stream.Collectors;

public class IAMService {

    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static Object invoke(ServiceModel model) throws Exception {
        DWRequestMethod method = model.getRequestMethod() == null ? DWRequestMethod.GET : model.getRequestMethod();
        boolean withBody = method == DWRequestMethod.POST || method == DWRequestMethod.PUT;
        String url = DWApplicationConfigUtils.getProperty("iamUrl") + model.getInvokeURL();
        if (!withBody && model.getParams() != null && !model.getParams().isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + model.getParams().entrySet().stream()
                    .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "="
                            + URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8))
                    .collect(Collectors.joining("&"));
        }
        String token = model.getToken() != null ? model.getToken() : DWServiceContext.getContext().getToken();
        String appToken = model.getApplicationToken() != null ? model.getApplicationToken()
                : DWApplicationConfigUtils.getProperty("iamApToken", "");
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30))
                .header("Content-Type", "application/json")
                .header("digi-middleware-auth-app", appToken);
        if (token != null) {
            request.header("digi-middleware-auth-user", token);
        }
        Map<String, Object> params = model.getParams();
        request.method(method.name(), withBody
                ? HttpRequest.BodyPublishers.ofString(MAPPER.writeValueAsString(params == null ? Map.of() : params))
                : HttpRequest.BodyPublishers.noBody());
        HttpResponse<String> response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
        return new HttpResponseModel(response.statusCode(), response.body());
    }
}

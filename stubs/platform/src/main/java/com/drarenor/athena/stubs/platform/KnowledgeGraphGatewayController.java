// Stands in for the platform's gateway in front of the KM services: each /restful/service/knowledgegraph/** request that no
// other stand-in here answers goes on to the knowledgegraph program (setting knowledgegraph.uri, shipped
// http://localhost:8019) with its method, path, query, body and the token, locale and content-type headers; knowledgegraph's
// status and body come back.
package com.drarenor.athena.stubs.platform;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class KnowledgeGraphGatewayController {

    private final HttpClient http = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    @Value("${knowledgegraph.uri}")
    private String knowledgegraph;

    @RequestMapping("/restful/service/knowledgegraph/**")
    public ResponseEntity<byte[]> pass(HttpServletRequest request, @RequestBody(required = false) byte[] body) throws Exception {
        String query = request.getQueryString() == null ? "" : "?" + request.getQueryString();
        HttpRequest.Builder onward = HttpRequest.newBuilder(URI.create(knowledgegraph + request.getRequestURI() + query))
                .method(request.getMethod(), body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
        for (String header : List.of("token", "locale", HttpHeaders.CONTENT_TYPE)) {
            if (request.getHeader(header) != null) {
                onward.header(header, request.getHeader(header));
            }
        }
        HttpResponse<byte[]> answer = http.send(onward.build(), HttpResponse.BodyHandlers.ofByteArray());
        ResponseEntity.BodyBuilder back = ResponseEntity.status(answer.statusCode());
        answer.headers().firstValue(HttpHeaders.CONTENT_TYPE).ifPresent(type -> back.header(HttpHeaders.CONTENT_TYPE, type));
        return back.body(answer.body());
    }
}

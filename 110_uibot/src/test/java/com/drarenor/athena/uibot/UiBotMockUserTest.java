/*
 * Starts the whole UiBot application on a free port with athena.auth.enable=false and posts a
 * designer template save with no token. It then reads the stored page straight from MongoDB to
 * check that the mock-user identity, tenant "mock" and user "-1", is what got persisted.
 */
package com.drarenor.athena.uibot;

import com.alibaba.fastjson.JSON;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * With athena.auth.enable=false: the mock-user filter lets a request without a token through as the tenant "mock".
 */
class UiBotMockUserTest {

    @Test
    void withoutAuthRequestsRunAsTheMockUser() throws Exception {
        int port;
        // Binding to port 0 makes the OS choose a free port; the socket is closed before Spring
        // starts so the application can bind that same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        try (ConfigurableApplicationContext context = SpringApplication.run(UiBotApplication.class, "--server.port=" + port,
                "--athena.auth.enable=false")) {
            // A random eight-character suffix keeps this run's record apart from rows left by
            // earlier runs, since the test never deletes what it saves.
            String activity = "mockAct" + UUID.randomUUID().toString().substring(0, 8);
            HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/api/ai/v1/bot/designer/template/task/save"))
                    .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(JSON.toJSONString(Map.of(
                            "tmActivityId", activity, "pageCode", "task-detail", "dynamicForm", Map.of("layout", List.of()))))).build();
            HttpResponse<String> answer = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
            // The response body is the failure message, so a rejected request shows the server's
            // reply.
            assertEquals(200, JSON.parseObject(answer.body()).getIntValue("status"), answer.body());
            // The lookup goes through the bean named userdefinedMongoTemplate, so it reads the
            // collection the save handler wrote to rather than any default template.
            Document page = context.getBean("userdefinedMongoTemplate", MongoTemplate.class).findOne(
                    Query.query(Criteria.where("tmActivityId").is(activity)), Document.class, "user_designer_center");
            assertNotNull(page);
            assertEquals("mock", page.get("tenantId"));
            assertEquals("-1", page.get("userId"));
        }
    }
}

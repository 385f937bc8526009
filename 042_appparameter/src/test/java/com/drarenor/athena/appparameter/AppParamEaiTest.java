/*
 * Runs the app on a random port against local MariaDB, with the iamUrl property set to the login
 * service on port 9999. It gets a token there, then sends an EAI update followed by a get for the
 * same tenant and eoc. The checks are that exactly one parameter comes back, with the value just
 * written, and that update_user_id is the user id used at login.
 */
package com.drarenor.athena.appparameter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarenor.loadbalance.scan.DWPathScan;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * As the README's example runs it: a Boot 3 program with the DW host, app.param.enabled and a MariaDB data source (database
 * appparam_test); the README's snake_case body through EAI app.param.update, read back through app.param.get, with a token of
 * the IAM stand-in (stubs/platform, port 9999).
 */
class AppParamEaiTest {

    /**
     * One client and one mapper are reused for every request of the test.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static final ObjectMapper JSON = new ObjectMapper();

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @DWPathScan
    static class App {
    }

    @Test
    void updateThenGetThroughEai() throws Exception {
        // The context is closed by try-with-resources, which stops the server even when an
        // assertion fails.
        try (ConfigurableApplicationContext app = new SpringApplicationBuilder(App.class).run("--server.port=0", "--app.param.enabled=true",
                "--spring.datasource.url=jdbc:mariadb://localhost:3306/appparam_test?createDatabaseIfNotExist=true",
                "--spring.datasource.username=athena", "--spring.datasource.password=athena", "--iamUrl=http://localhost:9999")) {
            // Port 0 lets the server pick a free port, so the real port must be read from the web
            // server.
            String base = "http://localhost:" + ((WebServerApplicationContext) app).getWebServer().getPort() + "/restful/eai/";
            String token = post("http://localhost:9999/api/iam/v2/identity/login", null,
                    "{\"tenantId\":\"apT\",\"userId\":\"apU\",\"passwordHash\":\"h\",\"identityType\":\"token\"}").get("token").asText();
            // The ids are the same in every run, but nanoTime makes the value new each time. A
            // value left from an earlier run therefore cannot pass, and the update must replace
            // the stored one.
            String value = "v" + System.nanoTime();
            post(base + "app.param.update", token, "{\"std_data\":{\"parameter\":{\"tenant_id\":\"t1\",\"eoc_id\":\"e1\","
                    + "\"param_list\":[{\"param_id\":\"p1\",\"param_value\":\"" + value + "\"}]}}}");
            JsonNode params = post(base + "app.param.get", token, "{\"std_data\":{\"parameter\":{\"tenant_id\":\"t1\",\"eoc_id\":\"e1\"}}}")
                    .at("/std_data/parameter");
            assertEquals(1, params.get("param_list").size(), params.toString());
            assertEquals(value, params.get("param_list").get(0).get("param_value").asText());
            // The body sends no user, so this value can only come from the token of user apU.
            assertEquals("apU", params.get("update_user_id").asText());
        }
    }

    /**
     * Parses the response body whatever the HTTP status is. A body that is not JSON makes readTree
     * throw.
     */
    private static JsonNode post(String url, String token, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body));
        // The login call passes null and so is sent without the token header.
        if (token != null) {
            request.header("token", token);
        }
        return JSON.readTree(HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString()).body());
    }
}

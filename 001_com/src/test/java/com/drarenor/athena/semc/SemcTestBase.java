package com.drarenor.athena.semc;

import com.drarenor.athena.knowledgegraph.ProgramJar;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterAll;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The program on a random port against the backends of stubs/backends.sh (MariaDB database semc_test, Redis,
 * RabbitMQ, Mosquitto, MongoDB) and the platform stand-in on 9999, which signs users in; ania is its built jar
 * (034) with its shipped settings; a third-party app is an in-test HTTP server answering the app's to-dos of each
 * tenant from TODOS.
 */
@SpringBootTest(classes = SemcApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
abstract class SemcTestBase {

    static final String PLATFORM = "http://localhost:9999";
    static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Base-36 text of the millisecond clock, so runs started in different milliseconds get
     * different values.
     */
    static final String RUN = Long.toString(System.currentTimeMillis(), 36);
    /** tenant id -> the to-dos [{to_do_id, to_do_owner, account_id, ...}] the third-party app lists for it */
    static final Map<String, List<Map<String, Object>>> TODOS = new ConcurrentHashMap<>();
    /**
     * Port 0 lets the OS pick a free port. The server starts when the class loads.
     */
    static final HttpServer PEERS = peers();
    static ProgramJar ania;

    @LocalServerPort
    int port;

    @DynamicPropertySource
    static void settings(DynamicPropertyRegistry registry) throws Exception {
        // createDatabaseIfNotExist lets a first run create semc_test itself.
        registry.add("spring.datasource.url", () -> "jdbc:mariadb://127.0.0.1:3306/semc_test?createDatabaseIfNotExist=true");
        // the tests run in target/, where ProgramJar keeps its copy and log in target/
        Files.createDirectories(Path.of("target"));
        // ania is started here because the rest-url.aniaUrl supplier below reads ania.domain.
        ania = new ProgramJar("../034_ania/target/ania-1.0.0-SNAPSHOT.jar", "ania-semc.log").ready("/api/env");
        registry.add("rest-url.aniaUrl", () -> ania.domain);
    }

    @AfterAll
    static void stopAnia() {
        // One ania process serves every test of the class and is stopped after the last one.
        ania.stop();
    }

    private static HttpServer peers() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/tenant/semc/todo/queryAll", SemcTestBase::todos);
            server.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** a page (page_no, page_size) of the to-dos of tenant_id, with the app's display fields */
    private static void todos(HttpExchange exchange) throws IOException {
        JsonNode query = MAPPER.readTree(exchange.getRequestBody());
        List<Map<String, Object>> all = TODOS.getOrDefault(query.path("tenant_id").asText(), List.of());
        // page_no counts from 1. With 25 to-dos and page_size 10, page 2 gives 10..20 with
        // has_next true, and page 3 gives 20..25 with has_next false. Pages past the end are empty
        // because of the min.
        int from = Math.min(all.size(), (query.path("page_no").asInt() - 1) * query.path("page_size").asInt());
        int to = Math.min(all.size(), from + query.path("page_size").asInt());
        answer(exchange, Map.of("data", Map.of("to_do_list", all.subList(from, to), "has_next", to < all.size(),
                "display_field_list", List.of(Map.of("display_name", "title", "display_order", 1, "binding_data_key", "title")))));
    }

    private static void answer(HttpExchange exchange, Object body) throws IOException {
        byte[] out = MAPPER.writeValueAsBytes(body);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // The length must be the exact byte count of out, not the character count.
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** signs a user in to a tenant at the IAM stand-in: {token, sid, tenantSid, ...} */
    static JsonNode login(String tenantId, String userId) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(PLATFORM + "/api/iam/v2/identity/login"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(MAPPER.writeValueAsString(
                        Map.of("tenantId", tenantId, "userId", userId, "passwordHash", "semc-test", "identityType", "token")))).build();
        return MAPPER.readTree(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
    }

    static String token(String tenantId, String userId) throws Exception {
        // A login answer without token gives "".
        return login(tenantId, userId).path("token").asText();
    }

    /** a call to the program: POST with a JSON body, GET when body is null; the whole answer */
    JsonNode call(String token, String path, Object body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .header("token", token).header("locale", "zh_CN").header("Content-Type", "application/json");
        if (body == null) {
            request.GET();
        } else {
            // A String body is sent as it is, so a test can post hand-written JSON.
            request.POST(HttpRequest.BodyPublishers.ofString(body instanceof String ? (String) body : MAPPER.writeValueAsString(body)));
        }
        String answer = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
        // An empty answer becomes an empty object, so chained path() calls give missing nodes
        // instead of a parse failure.
        return answer.isEmpty() ? MAPPER.createObjectNode() : MAPPER.readTree(answer);
    }

    /** the "response" of a call */
    JsonNode ok(String token, String path, Object body) throws Exception {
        // A call without "response" gives a missing node, whose asText() is "".
        return call(token, path, body).path("response");
    }
}

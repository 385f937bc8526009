package com.drarenor.athena.atmc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.data.redis.core.StringRedisTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * J14 (TranslateDataController): a share code kept in Redis is moved to Mongo `atmc_share_code` and read back.
 * atmc started with its application.yml and the backends of `bash stubs/backends.sh`, token from the IAM stand-in
 * (port 9999). Lazy initialization: the eager start still lacks implementations of several interfaces.
 */
class TranslateDataJobTest {

    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static ConfigurableApplicationContext context;
    private static String base;
    private static String token;

    @BeforeAll
    static void start() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        context = SpringApplication.run(TmcApplication.class, "--server.port=" + port, "--spring.main.lazy-initialization=true");
        base = "http://localhost:" + port;
        token = JSON.parseObject(send("http://localhost:9999/api/iam/v2/identity/login", "POST",
                JSON.toJSONString(Map.of("tenantId", "atmcT", "userId", "atmcU", "passwordHash", "h", "identityType", "token")))).getString("token");
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @Test
    void shareCodeMovesFromRedisToMongo() throws Exception {
        String code = UUID.randomUUID().toString();
        context.getBean(StringRedisTemplate.class).opsForValue().set("atmc:athena:sharingCode:" + code, "{\"a\":1}", Duration.ofHours(1));

        assertEquals(200, JSON.parseObject(send(base + "/api/trans/shareCode?batchSize=100", "GET", null)).getIntValue("status"));

        JSONArray rows = JSON.parseObject(send(base + "/api/trans/getFromMongho", "POST",
                JSON.toJSONString(Map.of("collectionName", "atmc_share_code", "pageNo", 1, "queryParam", Map.of("shareCode", code)))))
                .getJSONArray("response");
        assertEquals(1, rows.size());
        assertEquals("{\"a\":1}", rows.getJSONObject(0).getString("shareContent"));
    }

    private static String send(String url, String method, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json");
        if (token != null) {
            request.header("token", token);
        }
        request.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }
}

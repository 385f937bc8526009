package com.drarenor.athena.knowledgegraph;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.DWModuleHostApplication;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * J13: the knowledgegraph program started as its users start it (the DW host of stubs/dap with its application.yml; the
 * backends of stubs/backends.sh up), its cache keys written, listed and deleted by pattern over HTTP.
 */
class KnowledgeGraphCacheJobTest {

    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static String base;
    private static String token;

    @BeforeAll
    static void start() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        DWModuleHostApplication.main(new String[]{"--server.port=" + port});
        base = "http://localhost:" + port + "/restful/service/knowledgegraph/ICacheService/";
        String login = JSON.toJSONString(Map.of("tenantId", "kgT", "userId", "kgU", "passwordHash", "h", "identityType", "token"));
        token = JSON.parseObject(HTTP.send(HttpRequest.newBuilder(URI.create("http://localhost:9999/api/iam/v2/identity/login"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(login)).build(),
                HttpResponse.BodyHandlers.ofString()).body()).getString("token");
        assertNotNull(token);
    }

    @Test
    void cacheKeysAreSetListedAndDeletedByPattern() throws Exception {
        call("GET", "SetData?key=knowledgegraph:SYSTEM:jobtest:a&value=1");
        call("GET", "SetData?key=knowledgegraph:SYSTEM:jobtest:b&value=2");
        assertEquals(List.of("knowledgegraph:SYSTEM:jobtest:a", "knowledgegraph:SYSTEM:jobtest:b"),
                call("GET", "Data?key=knowledgegraph:SYSTEM:jobtest:*").getJSONArray("data").stream().sorted().toList());
        call("DELETE", "WithPattern?pattern=knowledgegraph:SYSTEM:jobtest:*");
        assertEquals(0, call("GET", "Data?key=knowledgegraph:SYSTEM:jobtest:*").getJSONArray("data").size());
    }

    private static JSONObject call(String method, String path) throws Exception {
        HttpResponse<String> response = HTTP.send(HttpRequest.newBuilder(URI.create(base + path)).header("token", token)
                .method(method, HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode(), response.body());
        return JSON.parseObject(response.body()).getJSONObject("response");
    }
}

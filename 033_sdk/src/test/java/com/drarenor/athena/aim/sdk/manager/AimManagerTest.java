package com.drarenor.athena.aim.sdk.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.athena.aim.sdk.meta.dto.AimResultDTO;
import com.drarenor.athena.aim.sdk.meta.dto.request.message.MessageBatchUserDTO;
import com.drarenor.athena.aim.sdk.meta.dto.request.message.MessageDTO;
import com.galritor.agile.framework.core.config.JaProperty;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class AimManagerTest {

    @Test
    void sendMessageToClientPostsWithUserToken() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        AtomicReference<String> token = new AtomicReference<>();
        AtomicReference<String> body = new AtomicReference<>();
        server.createContext("/api/aim/v2/send/message/to/client", exchange -> {
            token.set(exchange.getRequestHeaders().getFirst("digi-middleware-auth-user"));
            body.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "{\"status\":200,\"response\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            JaProperty.put("aim.uri", "http://localhost:" + server.getAddress().getPort());
            MessageDTO message = new MessageDTO();
            message.setTitle("hello");
            AimResultDTO<Object> result = AimManager.sendMessageToClient("user-token",
                    new MessageBatchUserDTO("t1", Arrays.asList("u1", "u2"), message));

            assertTrue(result.success());
            assertEquals("ok", result.data());
            assertEquals("user-token", token.get());
            assertTrue(body.get().contains("\"userIdList\":[\"u1\",\"u2\"]"));
        } finally {
            server.stop(0);
        }
    }
}

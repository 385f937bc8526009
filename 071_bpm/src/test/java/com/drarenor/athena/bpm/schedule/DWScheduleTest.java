package com.drarenor.athena.bpm.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class DWScheduleTest {

    @Test
    void buildByTimingAddsScheduleThroughDWSys() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        AtomicReference<String> path = new AtomicReference<>();
        AtomicReference<String> body = new AtomicReference<>();
        server.createContext("/restful/service/DWSys", exchange -> {
            path.set(exchange.getRequestURI().getPath());
            body.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "{\"status\":200,\"response\":{\"schedule_id\":\"s1\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            System.setProperty("dap.service.url", "http://localhost:" + server.getAddress().getPort());
            Object result = DWSchedule.builder()
                    .scheduleId("s1")
                    .scheduleData(Collections.singletonMap("taskId", "t1"))
                    .buildByTiming(new Date(), "job1");

            assertEquals("/restful/service/DWSys/IScheduleService/addSchedule", path.get());
            assertEquals("s1", ((Map<?, ?>) result).get("schedule_id"));
            assertTrue(body.get().contains("\"schedule_type\":\"1\""));
            assertTrue(body.get().contains("\"module_name\":\"BPM\""));
            assertTrue(body.get().contains("\"taskId\":\"t1\""));
        } finally {
            System.clearProperty("dap.service.url");
            server.stop(0);
        }
    }
}

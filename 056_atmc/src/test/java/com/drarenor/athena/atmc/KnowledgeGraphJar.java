package com.drarenor.athena.atmc;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * The knowledgegraph program (019), started from its built jar on a free port beside the atmc tests that call it.
 */
final class KnowledgeGraphJar {

    private final Process process;
    /** its service base: {@code http://localhost:<port>/restful/service/} */
    final String base;

    /** starts it, its output in target/{@code log}, and waits (up to two minutes) until it answers */
    KnowledgeGraphJar(String log) throws Exception {
        int port = freePort();
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar",
                new File("../019_athena/target/knowledgegraph-1.0.0-SNAPSHOT.jar").getAbsolutePath(), "--server.port=" + port)
                .redirectErrorStream(true).redirectOutput(new File("target/" + log)).start();
        base = "http://localhost:" + port + "/restful/service/";
        HttpClient http = HttpClient.newHttpClient();
        for (int i = 0; i < 120 && process.isAlive(); i++) {
            try {
                http.send(HttpRequest.newBuilder(URI.create(base + "knowledgegraph/tenant/tenantVersion")).build(), HttpResponse.BodyHandlers.ofString());
                return;
            } catch (IOException e) {
                Thread.sleep(1000);
            }
        }
    }

    void stop() {
        process.destroy();
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}

package com.drarenor.athena.knowledgegraph;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * The knowledgegraph program (019), started from its built jar on a free port beside the tests of other programs that call it.
 */
public final class KnowledgeGraphJar {

    private final Process process;
    /** its address: {@code http://localhost:<port>} */
    public final String domain;
    /** its service base: {@code http://localhost:<port>/restful/service/} */
    public final String base;

    /**
     * starts it from a copy of the jar in the caller's target/ (a rebuild of 019 leaves it running), its output in
     * target/{@code log}, and waits (up to two minutes) until it answers
     */
    public KnowledgeGraphJar(String log) throws Exception {
        int port = freePort();
        Path jar = Files.copy(Path.of("../019_athena/target/knowledgegraph-1.0.0-SNAPSHOT.jar"), Path.of("target/knowledgegraph.jar"),
                StandardCopyOption.REPLACE_EXISTING);
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", jar.toAbsolutePath().toString(), "--server.port=" + port)
                .redirectErrorStream(true).redirectOutput(new File("target/" + log)).start();
        domain = "http://localhost:" + port;
        base = domain + "/restful/service/";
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

    public void stop() {
        process.destroy();
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}

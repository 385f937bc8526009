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
import java.util.ArrayList;
import java.util.List;

/**
 * A program of this project, started from its built jar on a free port beside the tests of another program that calls it.
 */
public class ProgramJar {

    private final ProcessBuilder command;
    private Process process;
    public final int port;
    /** its address: {@code http://localhost:<port>} */
    public final String domain;

    /**
     * starts a copy of {@code built} (a path under the project root) in the caller's target/ (a rebuild leaves it running)
     * with {@code --server.port} and {@code args}, its output in target/{@code log}
     */
    public ProgramJar(String built, String log, String... args) throws IOException {
        // The port is chosen before the jar starts, so restarts in ready() reuse it and domain
        // stays valid.
        port = freePort();
        domain = "http://localhost:" + port;
        // The path is resolved from the parent of the working directory. The copy overwrites one
        // left by an earlier run.
        Path jar = Files.copy(Path.of("..", built), Path.of("target", Path.of(built).getFileName().toString()), StandardCopyOption.REPLACE_EXISTING);
        // Uses the java of the JVM running the tests.
        List<String> line = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-jar", jar.toAbsolutePath().toString(),
                "--server.port=" + port));
        line.addAll(List.of(args));
        // Stderr is merged into the log file, and that file is truncated on each start. The
        // builder is kept so ready() can restart with the same port and args.
        command = new ProcessBuilder(line).redirectErrorStream(true).redirectOutput(new File("target/" + log));
        process = command.start();
    }

    /** waits (up to two minutes) until {@code probe}, a path, answers with any status; started again (twice at most) if it ends first */
    public ProgramJar ready(String probe) throws Exception {
        HttpClient http = HttpClient.newHttpClient();
        for (int attempt = 0; ; attempt++) {
            // 120 probes one second apart is about two minutes. The loop stops early once the
            // process has exited.
            for (int i = 0; i < 120 && process.isAlive(); i++) {
                try {
                    // Any HTTP status counts as ready. Only an IOException, such as a refused
                    // connection, means not yet listening.
                    http.send(HttpRequest.newBuilder(URI.create(domain + probe)).build(), HttpResponse.BodyHandlers.discarding());
                    return this;
                } catch (IOException e) {
                    Thread.sleep(1000);
                }
            }
            // This also returns when the probe never answered. Attempts 0 and 1 allow two restarts
            // at most.
            if (process.isAlive() || attempt == 2) {
                return this;
            }
            process = command.start();
        }
    }

    public void stop() {
        process.destroy();
    }

    public static int freePort() throws IOException {
        // Port 0 lets the OS pick a port. The socket closes before returning, so the jar can bind
        // it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}

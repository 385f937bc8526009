// Stands in for the MongoDB, Neo4j and Kafka servers that the programs use: runs one of them on this machine until stopped.
//   mongo: mongo-java-server (in memory) on 127.0.0.1:27017
//   neo4j: embedded Neo4j 4.4 (Bolt v3 and v4, so the 1.7 and 4.x drivers both connect) with Bolt on 127.0.0.1:7687, no auth;
//          TLS is offered as well when <data dir>/neo4j/certificates/bolt holds private.key and public.crt (the 1.7 drivers encrypt by default)
//   kafka: spring-kafka-test's EmbeddedKafkaBroker on localhost:9092
// Data dir: system property stubs.data (default <tmp>/athena-stubs).
package com.drarenor.athena.stubs.launchers;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.neo4j.configuration.connectors.BoltConnector;
import org.neo4j.configuration.helpers.SocketAddress;
import org.neo4j.configuration.ssl.ClientAuth;
import org.neo4j.configuration.ssl.SslPolicyConfig;
import org.neo4j.configuration.ssl.SslPolicyScope;
import org.neo4j.dbms.api.DatabaseManagementService;
import org.neo4j.dbms.api.DatabaseManagementServiceBuilder;
import org.springframework.kafka.test.EmbeddedKafkaBroker;

public class Launcher {

    public static void main(String[] args) throws Exception {
        Path data = Paths.get(System.getProperty("stubs.data", Paths.get(System.getProperty("java.io.tmpdir"), "athena-stubs").toString()));
        switch (args.length == 0 ? "" : args[0]) {
            case "mongo":
                // MemoryBackend keeps every database only in this process, so all data is gone
                // once the launcher stops, unlike a MongoDB server, which keeps it on disk.
                MongoServer mongo = new MongoServer(new MemoryBackend());
                mongo.bind("127.0.0.1", 27017);
                Runtime.getRuntime().addShutdownHook(new Thread(mongo::shutdown));
                break;
            case "neo4j":
                DatabaseManagementService neo4j = neo4j(data.resolve("neo4j"));
                Runtime.getRuntime().addShutdownHook(new Thread(neo4j::shutdown));
                break;
            case "kafka":
                EmbeddedKafkaBroker kafka = new EmbeddedKafkaBroker(1, false, 1).kafkaPorts(9092)
                        .brokerProperty("log.dir", data.resolve("kafka").toString());
                kafka.afterPropertiesSet();
                Runtime.getRuntime().addShutdownHook(new Thread(kafka::destroy));
                break;
            default:
                System.err.println("usage: Launcher mongo|neo4j|kafka");
                System.exit(2);
        }
        System.out.println(args[0] + " up");
        Thread.currentThread().join();
    }

    private static DatabaseManagementService neo4j(Path home) {
        DatabaseManagementServiceBuilder builder = new DatabaseManagementServiceBuilder(home)
                .setConfig(BoltConnector.enabled, true)
                .setConfig(BoltConnector.listen_address, new SocketAddress("127.0.0.1", 7687));
        Path certificates = home.resolve("certificates/bolt");
        if (Files.exists(certificates.resolve("private.key")) && Files.exists(certificates.resolve("public.crt"))) {
            SslPolicyConfig bolt = SslPolicyConfig.forScope(SslPolicyScope.BOLT);
            builder.setConfig(bolt.enabled, true)
                    .setConfig(bolt.base_directory, certificates)
                    .setConfig(bolt.client_auth, ClientAuth.NONE)
                    .setConfig(BoltConnector.encryption_level, BoltConnector.EncryptionLevel.OPTIONAL);
        }
        return builder.build();
    }
}

/*
 * Seeds a small low-code app for product T100 in MongoDB, runs the T100 generate service on it,
 * and checks the scl_* rows it writes into an in-memory H2 database in MySQL mode. Spring's
 * MongoDB auto-configuration is excluded, so the service reaches MongoDB only through the host,
 * port and database named in the request's JSON. Before every test, lowCodeApp reseeds MongoDB,
 * upserts product 11 with version 12 ('1.0'), and picks the service that accepts T100. Tests that
 * import also clear afterwards, so rows for version 12 do not carry into the next test.
 */
package com.drarenor.athena.ai.generate.tools.t100;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.drarenor.athena.ai.generate.tools.dto.GenerateRequestDTO;
import com.drarenor.athena.ai.generate.tools.enums.ProductEnum;
import com.drarenor.athena.ai.generate.tools.service.GenerateToolsService;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import java.util.List;
import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/** T100 low-code app read from the MongoDB of stubs/ (localhost:27017) into scl_* rows. */
@SpringBootTest(classes = T100GenerateToolsTest.App.class, properties = {
        "spring.datasource.url=jdbc:h2:mem:scl_t100;MODE=MySQL",
        "spring.sql.init.schema-locations=classpath:db/scl-schema.sql",
        "spring.autoconfigure.exclude=org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration,org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration"})
class T100GenerateToolsTest {

    // An empty configuration class with no component scan, so the context holds only what
    // auto-configuration supplies, minus the MongoDB parts excluded above.
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
    }

    // The dsl block names the MongoDB host, port and database that lowCodeApp seeds, and the two
    // must stay in step.
    private static final String DSL = "{\"dsl\":{\"host\":\"localhost\",\"port\":27017,\"database\":\"t100_lcdp\"},"
            + "\"api\":{\"url\":\"http://localhost:9999/none\",\"token\":\"t\"}}";

    // Every GenerateToolsService bean in the context; lowCodeApp picks the T100 one through its
    // condition.
    @Autowired
    private List<GenerateToolsService> generateToolsServices;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    private GenerateToolsService t100;

    @BeforeEach
    void lowCodeApp() {
        // A short-lived client per setup, closed by try-with-resources before the SQL steps run.
        try (MongoClient client = MongoClients.create("mongodb://localhost:27017")) {
            MongoDatabase db = client.getDatabase("t100_lcdp");
            // Dropping first leaves exactly the three documents below, which also removes the
            // extra pageDsl an earlier test may have added.
            db.drop();
            // The codes tie the documents together: the page design points at the application
            // through adpApplication and at its DSL through dslCode, and the DSL points back
            // through pageDesignCode with an empty dataConnectors list.
            db.getCollection("application").insertOne(new Document("code", "A418b8774aAT").append("name", "Purchase").append("description", "T100 purchase"));
            db.getCollection("lcdp_pageDesign").insertOne(new Document("code", "PD01").append("name", "Purchase orders")
                    .append("dslCode", "DSL01").append("adpApplication", "A418b8774aAT"));
            db.getCollection("pageDsl").insertOne(new Document("code", "DSL01").append("pageDesignCode", "PD01")
                    .append("dsl", new Document("dataConnectors", List.of())));
        }
        // MERGE ... KEY (id) is H2's upsert, so running it before every test does not fail on the
        // primary key; version 12 of product 11 is the '1.0' that the assertions look up.
        jdbcTemplate.update("MERGE INTO scl_product (id, name) KEY (id) VALUES (11, 'T100')");
        jdbcTemplate.update("MERGE INTO scl_product_version (id, product_id, version) KEY (id) VALUES (12, 11, '1.0')");
        // orElseThrow fails setup outright when no service accepts ProductEnum.T100; if several
        // do, the first in list order wins.
        t100 = generateToolsServices.stream().filter(s -> s.condition(ProductEnum.T100)).findFirst().orElseThrow();
    }

    @Test
    void importsTheLowCodeAppAndClearsIt() {
        GenerateRequestDTO request = request("1.0");

        // After import, the application's name becomes the module, and the page design's code
        // becomes a business object and a job, linked to version 12 through scl_module_job.
        t100.execute(request);
        assertThat(jdbcTemplate.queryForObject("SELECT name FROM scl_module WHERE product_version_id = 12", String.class)).isEqualTo("Purchase");
        assertThat(jdbcTemplate.queryForObject("SELECT code FROM scl_business_object WHERE product_version_id = 12", String.class)).isEqualTo("PD01");
        assertThat(jdbcTemplate.queryForObject("SELECT COUNT(*) FROM scl_module_job mj JOIN scl_job j ON mj.job_id = j.id"
                + " WHERE j.code = 'PD01' AND mj.product_version_id = 12", Integer.class)).isEqualTo(1);

        // clear undoes the import for the same request, taking the module count for version 12
        // back to zero.
        t100.clear(request);
        assertThat(jdbcTemplate.queryForObject("SELECT COUNT(*) FROM scl_module WHERE product_version_id = 12", Integer.class)).isZero();
    }

    @Test
    void pageWhoseDslHasSeveralVersionsIsImported() {
        try (MongoClient client = MongoClients.create("mongodb://localhost:27017")) {
            // A second DSL document with the same code and page, marked version 2; queryForObject
            // below fails on more than one row, so the page must still yield exactly one business
            // object.
            client.getDatabase("t100_lcdp").getCollection("pageDsl").insertOne(new Document("code", "DSL01").append("pageDesignCode", "PD01")
                    .append("version", "2").append("dsl", new Document("dataConnectors", List.of())));
        }

        t100.execute(request("1.0"));
        assertThat(jdbcTemplate.queryForObject("SELECT code FROM scl_business_object WHERE product_version_id = 12", String.class)).isEqualTo("PD01");
        // Cleared so that version 12 holds no rows for the other tests.
        t100.clear(request("1.0"));
    }

    @Test
    void unknownVersionIsRefused() {
        // Only '1.0' is seeded for T100, and execute is expected to reject 9.9 with
        // IllegalArgumentException.
        assertThatThrownBy(() -> t100.execute(request("9.9"))).isInstanceOf(IllegalArgumentException.class);
    }

    // Builds the request for T100 at the given version, with DSL as its JSON info.
    private static GenerateRequestDTO request(String version) {
        GenerateRequestDTO request = new GenerateRequestDTO();
        request.setProductNo("T100");
        request.setVersion(version);
        request.setJsonStringInfo(DSL);
        return request;
    }
}

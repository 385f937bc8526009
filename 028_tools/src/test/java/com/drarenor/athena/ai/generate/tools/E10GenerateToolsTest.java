/*
 * Boots a minimal Spring context on an in-memory H2 database in MySQL mode, with the Scl schema
 * and E10 fixture files under test resources. It then runs the GenerateToolsService that accepts
 * ProductEnum.E10_8 from start to finish: execute must load the fixture into the scl tables, and
 * clear must remove it again.
 */
package com.drarenor.athena.ai.generate.tools;

import com.drarenor.athena.ai.generate.tools.dto.GenerateRequestDTO;
import com.drarenor.athena.ai.generate.tools.enums.ProductEnum;
import com.drarenor.athena.ai.generate.tools.service.GenerateToolsService;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;

@SpringBootTest(classes = E10GenerateToolsTest.App.class, properties = {
        "spring.datasource.url=jdbc:h2:mem:scl;MODE=MySQL",
        "spring.sql.init.schema-locations=classpath:db/scl-schema.sql",
        "spring.autoconfigure.exclude=org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration,org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration",
        "e10.module-path=src/test/resources/e10/ModuleTypeKeyMapping.xml",
        "e10.business-objects-root=src/test/resources/e10/BusinessObjects",
        "e10.root-entity-file-name=MetadataContainer.dcxml",
        "e10.metadata-element-dir=src/test/resources/e10/BusinessObjects/MetadataContainerElement",
        "e10.program-info-container.path=src/test/resources/e10/ProgramInfo",
        "e10.program-info-container.regex=^ProgramInfoContainer.*\\.xml$"})
class E10GenerateToolsTest {

    // App scans no packages, so the service beans have to come from auto-configurations on the
    // classpath, alongside the datasource and JdbcTemplate.
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
    }

    @Autowired
    private List<GenerateToolsService> generateToolsServices;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void importsAndClearsE10Metadata() {
        // Seeds the product and its version; id 2 is the product_version_id that every count below
        // filters on.
        jdbcTemplate.update("INSERT INTO scl_product (id, name) VALUES (1, 'E10')");
        jdbcTemplate.update("INSERT INTO scl_product_version (id, product_id, version) VALUES (2, 1, '8.0')");
        GenerateRequestDTO request = new GenerateRequestDTO();
        request.setProductNo("E10");
        request.setVersion("8.0");
        // orElseThrow fails the test when no implementation accepts E10_8.
        GenerateToolsService service = generateToolsServices.stream().filter(s -> s.condition(ProductEnum.E10_8)).findFirst().orElseThrow();

        service.execute(request);
        // Expected counts follow from the fixture files: for example, two entities with six fields
        // between them.
        assertEquals(1, count("scl_module"));
        assertEquals(1, count("scl_business_object"));
        assertEquals(2, count("scl_dict_item"));
        assertEquals(1, count("scl_module_job"));
        assertEquals(2, count("scl_entity"));
        assertEquals(6, count("scl_entity_field"));
        // Exactly one PURCHASE_ORDER_ID field must point through relation_field_id to a field of
        // the same name, which checks that relations were resolved to row ids.
        assertEquals(1, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM scl_entity_field f JOIN scl_entity_field p ON f.relation_field_id = p.id"
                + " WHERE f.name = 'PURCHASE_ORDER_ID' AND p.name = 'PURCHASE_ORDER_ID'", Integer.class));

        service.clear(request);
        // A zero sum means all three tables hold no rows for version 2 any more.
        assertEquals(0, count("scl_entity_field") + count("scl_job") + count("scl_module"));
    }

    private int count(String table) {
        // The table name is joined into the SQL, and only rows of the seeded version 2 are
        // counted.
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE product_version_id = 2", Integer.class);
    }
}

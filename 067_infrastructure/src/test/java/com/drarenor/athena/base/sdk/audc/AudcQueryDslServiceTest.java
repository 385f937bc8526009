/*
 * Spring integration test on a local MongoDB database uibot_audc_test with the uibot DSL store
 * switched on. It seeds two pageUIElement documents for different activities and checks that
 * getDsl returns only the one for the activity asked for.
 */
package com.drarenor.athena.base.sdk.audc;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.base.sdk.audc.application.service.dsl.QueryDslService;
import java.util.List;
import java.util.Map;
import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/** The audc copy of the page DSL store: UI elements of activities, on the MongoDB of stubs/ (localhost:27017). */
@SpringJUnitConfig(AudcQueryDslServiceTest.App.class)
@TestPropertySource(properties = {"spring.data.mongodb-uibot-dsl.enable=true",
        "spring.data.mongodb-uibot-dsl.uri=mongodb://localhost:27017", "spring.data.mongodb-uibot-dsl.database=uibot_audc_test"})
class AudcQueryDslServiceTest {

    // Minimal configuration; scanning the audc package picks up QueryDslService and the Mongo
    // template bean the test injects.
    @Configuration
    @ComponentScan("com.drarenor.athena.base.sdk.audc")
    static class App {
    }

    @Autowired
    QueryDslService queryDslService;
    // Chosen by bean name, so this template works on the DSL database set in the test properties.
    @Autowired
    @Qualifier("uibotDslMongoTemplate")
    MongoTemplate uibotDslMongoTemplate;

    @Test
    void readsUiElementsOfTheGivenActivities() {
        // Dropping first keeps documents left by earlier runs on the shared local database from
        // changing the count.
        uibotDslMongoTemplate.dropCollection("pageUIElement");
        uibotDslMongoTemplate.insert(new Document("tmActivityId", "act1").append("code", "page1"), "pageUIElement");
        uibotDslMongoTemplate.insert(new Document("tmActivityId", "act2").append("code", "page2"), "pageUIElement");

        // Only act1 is requested, so the act2 document must be filtered out by tmActivityId.
        List<Object> elements = queryDslService.getDsl(List.of("act1"));

        assertThat(elements).hasSize(1);
        // Elements come back untyped, so the code field is read through a Map cast.
        assertThat(((Map<?, ?>) elements.get(0)).get("code")).isEqualTo("page1");
    }
}

/*
 * Spring integration test on a local MongoDB database uibot_dsl_test. It saves a draft page DSL
 * through QueryDslService, reads it back by code and status, checks that saving fills the create
 * date, and checks that a status with no matches gives null rather than an empty list.
 */
package com.drarenor.athena.base.sdk.dsl;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.base.sdk.dsl.application.service.dsl.QueryDslService;
import com.drarenor.athena.base.sdk.dsl.infrastructure.meta.PageDsl;
import com.drarenor.athena.base.sdk.dsl.infrastructure.meta.PageUIElement;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/** The page DSL store as an app scans it, on the MongoDB of stubs/ (localhost:27017). */
@SpringJUnitConfig(QueryDslServiceTest.App.class)
@TestPropertySource(properties = {"spring.data.mongodb-uibot-dsl.enable=true",
        "spring.data.mongodb-uibot-dsl.uri=mongodb://localhost:27017", "spring.data.mongodb-uibot-dsl.database=uibot_dsl_test"})
class QueryDslServiceTest {

    @Configuration
    @ComponentScan("com.drarenor.athena.base.sdk.dsl")
    static class App {
    }

    @Autowired
    QueryDslService queryDslService;
    @Autowired
    @Qualifier("uibotDslMongoTemplate")
    MongoTemplate uibotDslMongoTemplate;

    @Test
    void savesAndReadsPageDsl() {
        // Emptying the collection first keeps data from earlier runs on the shared database from
        // adding matches.
        uibotDslMongoTemplate.dropCollection("pageUIElement");
        PageDsl dsl = new PageDsl();
        dsl.setCode("page1");
        dsl.setStatus("draft");
        dsl.setElements(new PageUIElement());

        queryDslService.saveDsl(dsl);

        List<PageDsl> pages = queryDslService.getDslByCodes(List.of("page1"), "draft");
        assertThat(pages).extracting(PageDsl::getCode).containsExactly("page1");
        // The test never sets a create date, so a non-null value shows that saveDsl fills it.
        assertThat(pages.get(0).getCreateDate()).isNotNull();
        // Only a draft exists, and the service is expected to return null, not an empty list, when
        // nothing matches.
        assertThat(queryDslService.getDslByCodes(List.of("page1"), "published")).isNull();
    }
}

/*
 * Tests QueryDslMapper against an in-memory MongoServer. Each test starts a server, opens a client
 * on its port, injects a MongoTemplate on database dsl into the mapper, saves one page DSL twice
 * with a changed status and reads it back by code and status. The server is shut down in finally
 * whatever the outcome.
 */
package com.drarenor.athena.base.sdk.dsl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarenor.athena.base.sdk.dsl.infrastructure.meta.PageDsl;
import com.drarenor.athena.base.sdk.dsl.infrastructure.meta.PageUIElement;
import com.drarenor.athena.base.sdk.dsl.infrastructure.mongo.QueryDslMapper;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.test.util.ReflectionTestUtils;

class QueryDslMapperTest {

    @Test
    void saveThenUpdateDsl() {
        MongoServer server = new MongoServer(new MemoryBackend());
        // bind() starts the server on a free local port; try-with-resources closes the client
        // before finally shuts the server down.
        try (MongoClient client = MongoClients.create("mongodb://" + server.bind().getHostString() + ":" + server.getLocalAddress().getPort())) {
            QueryDslMapper mapper = new QueryDslMapper();
            // The mapper is built without Spring, so its private template field is set by
            // reflection under the name uibotDslMongoTemplate.
            ReflectionTestUtils.setField(mapper, "uibotDslMongoTemplate", new MongoTemplate(client, "dsl"));

            PageDsl dsl = new PageDsl();
            dsl.setCode("page1");
            dsl.setStatus("draft");
            dsl.setElements(new PageUIElement());
            mapper.saveDsl(dsl);

            dsl.setStatus("published");
            dsl.setUpdateUserId("u1");
            // Second save of the same code: the published query below expects exactly one match
            // carrying u1, so the new status and user must reach the stored page.
            mapper.saveDsl(dsl);

            List<PageDsl> found = mapper.getDslByCodes(Collections.singletonList("page1"), "published");
            assertEquals(1, found.size());
            assertEquals("u1", found.get(0).getUpdateUserId());
        } finally {
            server.shutdown();
        }
    }

    @Test
    void updateDslStoredWithoutStatus() {
        MongoServer server = new MongoServer(new MemoryBackend());
        try (MongoClient client = MongoClients.create("mongodb://" + server.bind().getHostString() + ":" + server.getLocalAddress().getPort())) {
            QueryDslMapper mapper = new QueryDslMapper();
            ReflectionTestUtils.setField(mapper, "uibotDslMongoTemplate", new MongoTemplate(client, "dsl"));

            PageDsl dsl = new PageDsl();
            dsl.setCode("page2");
            mapper.saveDsl(dsl);

            dsl.setStatus("published");
            mapper.saveDsl(dsl);

            assertEquals(1, mapper.getDslByCodes(Collections.singletonList("page2"), "published").size());
        } finally {
            server.shutdown();
        }
    }
}

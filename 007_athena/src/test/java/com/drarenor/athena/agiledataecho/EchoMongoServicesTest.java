/*
 * Exercises both logging paths of EchoInformationServiceImpl against an in-memory Mongo server and
 * a mocked mapper. The server, client and MongoTemplate are static and shared by the class: start
 * builds them once before any test, and stop closes the client and then the server. The test puts
 * the template and mapper into the service's private fields by reflection and checks the entity
 * handed to the mapper's insert. It then writes one message twice to Mongo and reads it back by
 * message id.
 */
package com.drarenor.athena.agiledataecho;

import com.drarenor.athena.agiledataecho.dao.EchoInformationMapper;
import com.drarenor.athena.agiledataecho.domain.EchoInformation;
import com.drarenor.athena.agiledataecho.dto.EchoInformationReqDTO;
import com.drarenor.athena.agiledataecho.mongodb.domain.EchoInfoMongoData;
import com.drarenor.athena.agiledataecho.service.imp.EchoInformationServiceImpl;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.Mockito;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;

class EchoMongoServicesTest {

    private static MongoServer server;
    private static MongoClient client;
    private static MongoTemplate mongoTemplate;

    @BeforeAll
    static void start() {
        server = new MongoServer(new MemoryBackend());
        client = MongoClients.create("mongodb://" + server.bindAndGetConnectionString().replace("mongodb://", ""));
        mongoTemplate = new MongoTemplate(client, "agiledataecho");
    }

    @AfterAll
    static void stop() {
        client.close();
        server.shutdown();
    }

    private static AuthoredUser user() {
        AuthoredUser user = new AuthoredUser();
        user.setTenantId("t1");
        user.setUserId("u1");
        return user;
    }

    /** The MySQL log gets the traditional-Chinese copies, the Mongo log is kept per message. */
    @Test
    void writesEchoLogs() {
        EchoInformationServiceImpl service = new EchoInformationServiceImpl();
        EchoInformationMapper mapper = Mockito.mock(EchoInformationMapper.class);
        // The field names must match the service's private fields exactly; setField fails on a
        // name it cannot find, and no Spring context is needed.
        ReflectionTestUtils.setField(service, "mongoTemplate", mongoTemplate);
        ReflectionTestUtils.setField(service, "echoInformationMapper", mapper);
        EchoInformationReqDTO req = new EchoInformationReqDTO();
        req.setMessageId(7L);
        req.setDescription("缺少维度字段设定");
        req.setContent("图形");
        req.setExtend("数据");
        req.setAppName("应用");
        service.submit(req, user());
        ArgumentCaptor<EchoInformation> saved = ArgumentCaptor.forClass(EchoInformation.class);
        // verify requires exactly one insert call, and the captor keeps the entity that was passed
        // to it.
        Mockito.verify(mapper).insert(saved.capture());
        assertEquals("缺少維度欄位設定", saved.getValue().getComplexDescription());
        assertEquals("應用", saved.getValue().getComplexAppName());

        // Both writes share messageId 7 and differ only in extend, and the lookup expects one
        // record holding "second". So a repeat write for the same message replaces the stored
        // record instead of adding another.
        service.mongoSubmit(req, user());
        req.setExtend("second");
        service.mongoSubmit(req, user());
        List<EchoInfoMongoData> logs = service.getMongoDbEchoInfoByMessageId("7", user());
        assertEquals(1, logs.size());
        assertEquals("second", logs.get(0).getExtend());
    }
}

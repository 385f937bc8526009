/*
 * Tests several service classes against an in-memory MongoDB server that is started once before
 * all tests and shut down after them. The server, client and MongoTemplate are static and shared,
 * so documents saved by one test stay in the "adt" database for the tests that run later. Each
 * test builds plain service instances and sets their private fields with ReflectionTestUtils
 * instead of starting a Spring context. Mongo-backed services get the shared template, the
 * cost-config service gets a Mockito mapper, and the table-data service gets a real RestTemplate
 * aimed at a local port.
 */
package com.drarenor.athena.adt;

import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataFeedBackDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AgileTableDataReqDTO;
import com.drarenor.athena.adt.agileReport.dao.AgileDataCalculateConfigMapper;
import com.drarenor.athena.adt.agileReport.eventbus.AgileDataLogEvent;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.agileReport.service.impl.assist.AgileDataScreenModelServiceImpl;
import com.drarenor.athena.adt.agileReport.service.impl.dataset.AgileDataTableDataServiceImpl;
import com.drarenor.athena.adt.agileReport.service.impl.log.AgileReportFeedBackServiceImpl;
import com.drarenor.athena.adt.agileReport.service.impl.log.AgileReportLogMongoServiceImpl;
import com.drarenor.athena.adt.agileReport.service.impl.process.cost.AgileDataCalculateConfigServiceImpl;
import com.drarenor.athena.adt.domain.ade.impl.ADEServiceImpl;
import com.drarenor.athena.adt.domain.dto.AgileDataFeedBack;
import com.drarenor.athena.adt.domain.dto.AgileDataScreenModelDTO;
import com.drarenor.athena.adt.domain.po.AgileDataCalculateConfig;
import com.drarenor.athena.adt.sse.domain.EventData;
import com.drarenor.athena.adt.sse.domain.SseScrumEventEnum;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.client.RestTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AdtServicesTest {

    private static MongoServer server;
    private static MongoClient client;
    private static MongoTemplate mongoTemplate;

    @BeforeAll
    static void start() {
        server = new MongoServer(new MemoryBackend());
        // The client connects through the connection string the in-memory server returns on
        // binding, so no external MongoDB is needed.
        client = MongoClients.create(server.bindAndGetConnectionString());
        // Every Mongo-backed service in these tests gets this one template, so they all read and
        // write the same "adt" database.
        mongoTemplate = new MongoTemplate(client, "adt");
    }

    @AfterAll
    static void stop() {
        // The client is closed before the server shuts down, so its connections end while the
        // server is still up.
        client.close();
        server.shutdown();
    }

    /**
     * Returns a new user on each call, so a test can change one copy's tenant without affecting
     * others; user id "u1" is also the key stubbed on the mapper in the cost test.
     */
    private static AuthoredUser user() {
        AuthoredUser user = new AuthoredUser();
        user.setTenantId("t1");
        user.setUserId("u1");
        user.setUserName("u1");
        return user;
    }

    /** A new process step gets a call id that the event keeps for the following messages. */
    @Test
    void sseStepsShareTheCallId() {
        AthenaMessageEvent event = new AthenaMessageEvent();
        EventData.EventMessage call = EventData.EventMessage.builderNewEventMessage("function_call", new HashMap<>(), event);
        // Built after the call message because it reads the call id from the event, which
        // builderNewEventMessage was given first.
        EventData.EventMessage close = EventData.EventMessage.builderMessageClose("tool_response", event.getSseCallId(), "success");
        assertEquals(call.getExtra_info().getCall_id(), close.getExtra_info().getCall_id());
        assertEquals("success", close.getExtra_info().getStatus());
    }

    /** The scrum step types are known by their own names, not by those of the ania stream. */
    @Test
    void scrumStepTypesAreKnown() {
        assertEquals(SseScrumEventEnum.SseEventDataTypeEnum.ANALYSIS, SseScrumEventEnum.SseEventDataTypeEnum.getEventDataType("analysis"));
        assertFalse(SseScrumEventEnum.SseEventDataTypeEnum.isContainType("answer"));
    }

    /** Feedback on a logged answer is read back by its serial number. */
    @Test
    void feedbackIsKeptOnTheAnswerLog() {
        AgileReportLogMongoServiceImpl logService = new AgileReportLogMongoServiceImpl();
        // The string must match the private field name exactly; ReflectionTestUtils fails at
        // runtime if the field is renamed.
        ReflectionTestUtils.setField(logService, "mongoAgileDataLogTemplate", mongoTemplate);
        AgileDataLogEvent log = new AgileDataLogEvent();
        log.setAuthoredUser(user());
        log.setGenerateSerialNo(7L);
        log.setQuestion("sales");
        log.setAskTime(LocalDateTime.now());
        log.setAnswerTime(LocalDateTime.now());
        assertTrue(logService.saveLog(log, null));

        AgileReportFeedBackServiceImpl feedBackService = new AgileReportFeedBackServiceImpl();
        // The feedback service gets the log service above and the same template, so feedback and
        // the saved log share one database.
        ReflectionTestUtils.setField(feedBackService, "agileReportLogMongoService", logService);
        ReflectionTestUtils.setField(feedBackService, "mongoAgileDataLogTemplate", mongoTemplate);
        AgileDataFeedBackDTO feedBack = new AgileDataFeedBackDTO();
        // Serial number 7 matches the log saved above; feedback type 1 is what the last assertion
        // reads back.
        feedBack.setGenerateSerialNo(7L);
        feedBack.setFeedbackType(1);
        feedBackService.saveFeedback(user(), feedBack, "web");

        // A lookup for the single serial 7 must return exactly one record.
        List<AgileDataFeedBack> found = feedBackService.getFeedback(user(), Collections.singletonList(7L));
        assertEquals(1, found.size());
        assertEquals(1, found.get(0).getFeedbackType());
    }

    /** A saved screen model is found again within the tenant only. */
    @Test
    void screenModelIsStoredPerTenant() {
        AgileDataScreenModelServiceImpl service = new AgileDataScreenModelServiceImpl();
        ReflectionTestUtils.setField(service, "mongoTemplate", mongoTemplate);
        AgileDataScreenModelDTO model = new AgileDataScreenModelDTO();
        model.setId("m1");
        model.setName("board");
        assertTrue(service.createAgileDataScreenModel(user(), model));
        assertEquals("board", service.queryAgileDataScreenModel(user(), "m1").getName());
        // A copy that differs only in tenant id, so the null result below comes from the tenant
        // alone.
        AuthoredUser other = user();
        other.setTenantId("t2");
        assertEquals(null, service.queryAgileDataScreenModel(other, "m1"));
    }

    /** The low-balance alarm is sent once until the remaining usage recovers. */
    @Test
    void costAlarmIsSentOnce() {
        AgileDataCalculateConfigServiceImpl service = new AgileDataCalculateConfigServiceImpl();
        // An unstubbed mock returns null from queryCalculateConfigByUser. The first call therefore
        // sees no config, inserts one and returns true.
        AgileDataCalculateConfigMapper mapper = Mockito.mock(AgileDataCalculateConfigMapper.class);
        ReflectionTestUtils.setField(service, "agileDataCalculateConfigMapper", mapper);
        assertTrue(service.queryCalculateConfigByUser(user()));
        Mockito.verify(mapper).insert(Mockito.any(AgileDataCalculateConfig.class));
        // Once a config exists for "u1", the same call returns false, so no second alarm is
        // raised.
        Mockito.when(mapper.queryCalculateConfigByUser("u1")).thenReturn(new AgileDataCalculateConfig());
        assertFalse(service.queryCalculateConfigByUser(user()));
    }

    /** Rule: when the data engine cannot be reached, the table preview says why instead of giving an empty table. */
    @Test
    void previewReportsAnUnreachableEngine() {
        ADEServiceImpl ade = new ADEServiceImpl();
        // Nothing is expected to listen on port 1, so the call fails with a connection error
        // instead of returning data.
        ReflectionTestUtils.setField(ade, "adeUrl", "http://localhost:1");
        ReflectionTestUtils.setField(ade, "restTemplate", new RestTemplate());
        AgileDataTableDataServiceImpl service = new AgileDataTableDataServiceImpl();
        ReflectionTestUtils.setField(service, "adeService", ade);
        AgileTableDataReqDTO req = new AgileTableDataReqDTO();
        req.setTableId("sales");
        // The preview message has to carry the configured address, so an empty or generic message
        // fails this test.
        assertTrue(service.getTablePreviewData(user(), req).getMsg().contains("localhost:1"));
    }
}

package com.drarenor.athena.agiledataquery;

import com.drarenor.athena.agiledataquery.clients.KgService;
import com.drarenor.athena.agiledataquery.context.DWServiceContext;
import com.drarenor.athena.agiledataquery.domain.app.Application;
import com.drarenor.athena.agiledataquery.model.dataBoard.DataBoardConfig;
import com.drarenor.athena.agiledataquery.model.dataCollect.DataCollectQuestions;
import com.drarenor.athena.agiledataquery.model.dataCollectGroup.DataCollectGroupConfig;
import com.drarenor.athena.agiledataquery.service.IApplicationService;
import com.drarenor.athena.agiledataquery.service.IDataCollectService;
import com.drarenor.athena.agiledataquery.service.ISceneService;
import com.drarenor.athena.agiledataquery.service.impl.DataBoardServiceImpl;
import com.drarenor.athena.agiledataquery.service.impl.DataCollectGroupServiceImpl;
import com.drarenor.athena.agiledataquery.service.inner.KgInnerService;
import com.drarenor.athena.agiledataquery.synonym.domain.BusinessType;
import com.drarenor.athena.agiledataquery.synonym.domain.Subscription;
import com.drarenor.athena.agiledataquery.synonym.dto.GetSubscriptionByPageRequest;
import com.drarenor.athena.agiledataquery.synonym.service.impl.BusinessTypeServiceImpl;
import com.drarenor.athena.agiledataquery.synonym.service.impl.SubscriptioManageServiceImpl;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

class AgileDataQueryServicesTest {

    private static MongoServer server;
    private static MongoClient client;
    private static MongoTemplate system;
    private static MongoTemplate tenant;

    @BeforeAll
    static void start() {
        server = new MongoServer(new MemoryBackend());
        client = MongoClients.create("mongodb://" + server.bindAndGetConnectionString().replace("mongodb://", ""));
        system = new MongoTemplate(client, "knowledgegraphSystem");
        tenant = new MongoTemplate(client, "knowledgegraph");
    }

    @AfterAll
    static void stop() {
        client.close();
        server.shutdown();
    }

    @BeforeEach
    void user() {
        DWServiceContext.clear();
        DWServiceContext.getContext().getProfile().put("tenantId", "T1");
        DWServiceContext.getContext().getProfile().put("userId", "u1");
    }

    /** J5: a board is saved for the user, its question gets an id, and removing the question empties it. */
    @Test
    void keepsUserBoards() throws Exception {
        DataBoardServiceImpl boards = new DataBoardServiceImpl();
        ISceneService scene = Mockito.mock(ISceneService.class);
        Mockito.when(scene.getTranslateContent(Mockito.any())).thenAnswer(call -> call.getArgument(0));
        ReflectionTestUtils.setField(boards, "mongoTemplateUser", tenant);
        ReflectionTestUtils.setField(boards, "sceneService", scene);
        DataBoardConfig config = new DataBoardConfig();
        DataCollectQuestions question = new DataCollectQuestions();
        question.setQuestion("monthly sales");
        config.setDataBoardQuestions(Collections.singletonList(question));
        String boardId = (String) boards.postAddDataBoardConfig(config);
        DataBoardConfig stored = (DataBoardConfig) boards.postQueryBoardById(boardId);
        String questionId = stored.getDataBoardQuestions().get(0).getQuestionId();
        assertEquals("monthly sales", ((Map<?, ?>) boards.postQueryBoardStep(questionId)).get("question"));
        boards.postRemoveDataBoardQuestion(questionId);
        assertNull(boards.postQueryBoardStep(questionId));
    }

    /** J5: collected-question groups come back in order under groupData. */
    @Test
    void keepsCollectGroups() {
        DataCollectGroupServiceImpl groups = new DataCollectGroupServiceImpl();
        ReflectionTestUtils.setField(groups, "mongoTemplateUser", tenant);
        ReflectionTestUtils.setField(groups, "dataCollectService", Mockito.mock(IDataCollectService.class));
        DataCollectGroupConfig second = new DataCollectGroupConfig();
        second.setGroupValue("second");
        second.setOrderId(2);
        DataCollectGroupConfig first = new DataCollectGroupConfig();
        first.setGroupValue("first");
        first.setOrderId(1);
        groups.postAddDataCollectGroupConfig(List.of(second, first));
        List<?> data = (List<?>) ((Map<?, ?>) groups.postQueryDataCollectGroupConfig(new DataCollectGroupConfig())).get("groupData");
        assertEquals("first", ((Map<?, ?>) data.get(0)).get("groupValue"));
    }

    /** J11: syncing copies the product's business types of the app that the tenant lacks. */
    @Test
    void syncsBusinessTypes() {
        BusinessTypeServiceImpl types = new BusinessTypeServiceImpl();
        KgInnerService kg = Mockito.mock(KgInnerService.class);
        Mockito.when(kg.currentTenantVersion()).thenReturn("2.0");
        ReflectionTestUtils.setField(types, "mongoTemplate", system);
        ReflectionTestUtils.setField(types, "mongoTemplateTenant", tenant);
        ReflectionTestUtils.setField(types, "kgInnerService", kg);
        system.getCollection("agiledata_business_type").insertOne(new org.bson.Document("code", "amount").append("appCode", "app1").append("version", "2.0"));
        types.syncData("T1", "app1");
        types.syncData("T1", "app1");
        List<BusinessType> list = types.getPage("T1", "app1", 0, 10).getList();
        assertEquals(1, list.size());
        assertEquals("system", list.get(0).getSource());
    }

    /** J12: an entry is created once and updated by its code. */
    @Test
    void managesEntries() {
        SubscriptioManageServiceImpl service = new SubscriptioManageServiceImpl();
        ReflectionTestUtils.setField(service, "mongoTemplate", tenant);
        Subscription entry = new Subscription();
        entry.setQuestion("sales by month");
        service.creatOrUpdateEntry(entry);
        entry.setQuestion("sales by quarter");
        service.creatOrUpdateEntry(entry);
        GetSubscriptionByPageRequest request = new GetSubscriptionByPageRequest();
        request.setQuestion("sales");
        List<Subscription> entries = service.getEntryPage(request).getList();
        assertEquals(1, entries.size());
        assertEquals("sales by quarter", service.getEntryDetail(entries.get(0).getCode()).getQuestion());
    }

    /** J1/J15: a service KG answers is called at its KG path, and KG's response is returned. */
    @Test
    void forwardsToKg() {
        RestTemplate rest = new RestTemplate();
        MockRestServiceServer kgServer = MockRestServiceServer.bindTo(rest).build();
        KgService kg = new KgService();
        ReflectionTestUtils.setField(kg, "restTemplate", rest);
        ReflectionTestUtils.setField(kg, "kgUrl", "http://kg");
        kgServer.expect(requestTo("http://kg/restful/service/knowledgegraph/app/applicationsByCodes?codes=a1&codes=a2"))
                .andExpect(method(HttpMethod.GET))
                .andRespond(withSuccess("{\"status\":200,\"response\":[{\"code\":\"a1\"}]}", MediaType.APPLICATION_JSON));
        List<Application> apps = kg.forwardingService(IApplicationService.class, "app").getApplicationsByCodes(List.of("a1", "a2"));
        assertEquals("a1", apps.get(0).getCode());
        kgServer.verify();
    }
}

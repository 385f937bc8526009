package com.drarenor.athena.ania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.athena.ania.agent.context.AgentContext;
import com.drarenor.athena.ania.knowledge.context.RichSseEmitter;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.Assistant;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * The jobs of ania from its HTTP layer, against the backends of stubs/backends.sh and the platform stand-in on 9999.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AniaJobsTest {

    private static final String PLATFORM = "http://localhost:9999";

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    @Qualifier("asaMongoTemplate")
    private MongoTemplate asaMongoTemplate;

    @Autowired
    private RabbitTemplate rabbitTemplate;

    private final RestTemplate platform = new RestTemplate();

    private String tenantId;

    private String token;

    @BeforeEach
    void signIn() {
        tenantId = "T" + UUID.randomUUID().toString().substring(0, 8);
        Map<String, Object> login = new HashMap<>();
        login.put("tenantId", tenantId);
        login.put("userId", "u1");
        login.put("passwordHash", "p");
        login.put("identityType", "token");
        token = (String) platform.postForObject(PLATFORM + "/api/iam/v2/identity/login", login, Map.class).get("token");
    }

    @AfterEach
    void removeAssistants() {
        asaMongoTemplate.remove(Query.query(Criteria.where("name").is("helper")), Assistant.class);
    }

    private void purchase(String goodsCode, LocalDateTime expiredTime) {
        Map<String, Object> body = new HashMap<>();
        body.put("expiredTime", expiredTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        body.put("totalUsage", 10);
        body.put("paymentType", 0);
        platform.postForObject(PLATFORM + "/api/cac/v4/authorizations/tenants/" + tenantId + "/goods/" + goodsCode, body, Map.class);
    }

    /** An assistant as the ASA deployer stores it (the deployer, outside ania, writes this collection). */
    private String deployAssistant(String knowledgeType) {
        Assistant assistant = new Assistant();
        assistant.setAssistantCode("A" + UUID.randomUUID().toString().substring(0, 8));
        assistant.setName("helper");
        assistant.setStatus(1);
        assistant.setVersion("1.0");
        Map<String, Map<String, Object>> lang = new HashMap<>();
        lang.put("name", Collections.singletonMap("zh_CN", "helper"));
        lang.put("description", Collections.singletonMap("zh_CN", "answers questions"));
        assistant.setLang(lang);
        assistant.setAssistantType(1);
        assistant.setKnowledgeType(knowledgeType);
        assistant.setClientType(Arrays.asList("PC", "APP"));
        asaMongoTemplate.save(assistant);
        return assistant.getAssistantCode();
    }

    private HttpHeaders headers() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("token", token);
        return headers;
    }

    private Map<?, ?> get(String path) {
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers()), Map.class).getBody();
    }

    private Map<?, ?> post(String path, Object body) {
        return rest.exchange(path, HttpMethod.POST, new HttpEntity<>(body, headers()), Map.class).getBody();
    }

    private static Object response(Map<?, ?> result) {
        return result.get("response");
    }

    @Test
    void j1CatalogueShowsOnlyAssistantsOfBoughtApps() {
        String bought = deployAssistant(null);
        String expired = deployAssistant(null);
        String notBought = deployAssistant(null);
        String privateKnowledge = deployAssistant("private");
        purchase(bought, LocalDateTime.now().plusDays(30));
        purchase(expired, LocalDateTime.now().minusDays(1));
        purchase(privateKnowledge, LocalDateTime.now().plusDays(30));

        Map<?, ?> list = (Map<?, ?>) response(get("/ania/athena/assistant/queryAssistantConfigList?clientType=PC"));
        String codes = String.valueOf(list.get("assistantConfigList"));
        assertTrue(codes.contains(bought));
        assertTrue(!codes.contains(expired) && !codes.contains(notBought) && !codes.contains(privateKnowledge));

        purchase("KCF", LocalDateTime.now().plusDays(30));
        codes = String.valueOf(((Map<?, ?>) response(get("/ania/athena/assistant/queryAssistantConfigList?clientType=PC"))).get("assistantConfigList"));
        assertTrue(codes.contains(privateKnowledge));
    }

    @Test
    void j8NoticeIsPublishedOnTheUsersMqttTopic() throws Exception {
        BlockingQueue<String> received = new ArrayBlockingQueue<>(4);
        MqttClient client = new MqttClient("tcp://localhost:1883", "ania-test-" + UUID.randomUUID(), new MemoryPersistence());
        client.connect();
        client.subscribe("ania/nnaAgent/#", (topic, message) -> received.add(topic + " " + new String(message.getPayload(), StandardCharsets.UTF_8)));
        try {
            Map<String, Object> notice = new HashMap<>();
            notice.put("assistantId", "A1");
            notice.put("noticeContent", "report ready");
            notice.put("userId", "u1");
            notice.put("assistantName", "helper");
            notice.put("iconUrl", "http://localhost/icon.png");
            assertEquals(0, post("/ania/assistant/notice/send", notice).get("code"));
            String message = received.poll(10, TimeUnit.SECONDS);
            assertNotNull(message);
            assertTrue(message.contains("report ready"));

            notice.put("noticeContent", "");
            assertEquals(400, rest.exchange("/ania/assistant/notice/send", HttpMethod.POST, new HttpEntity<>(notice, headers()), Map.class)
                    .getStatusCodeValue());
        } finally {
            client.disconnect();
        }
    }

    @Test
    void j9FeedbackIsSavedAndReadBack() throws InterruptedException {
        String msgId = UUID.randomUUID().toString();
        Map<String, Object> feedback = new HashMap<>();
        feedback.put("assistantCode", "A1");
        feedback.put("msgidServer", msgId);
        feedback.put("feedbackType", 1);
        assertEquals(true, response(post("/user/feedback", feedback)));
        Map<String, Object> query = Collections.singletonMap("msgidServers", Collections.singletonList(msgId));
        String read = "";
        for (int i = 0; i < 20 && !read.contains(msgId); i++) {
            Thread.sleep(250);
            read = String.valueOf(response(post("/user/getFeedback", query)));
        }
        assertTrue(read.contains(msgId));
        assertEquals(400, rest.exchange("/user/feedback", HttpMethod.POST, new HttpEntity<>(Collections.singletonMap("msgidServer", ""), headers()), Map.class)
                .getStatusCodeValue());
    }

    @Test
    void j11UrgeRulesAreSavedPerUser() {
        String code = deployAssistant(null);
        assertEquals(1, ((Map<?, ?>) response(get("/ania/urge/query?assistanceCode=" + code))).get("count"));

        Map<String, Object> rule = new HashMap<>();
        rule.put("assistantCode", code);
        rule.put("iamId", "u1");
        rule.put("tenantId", tenantId);
        rule.put("count", 2);
        rule.put("intervalInMinutes", 10);
        rule.put("startAfter", 5);
        rule.put("effectiveStatus", true);
        rule.put("urgeTypes", Arrays.asList(Collections.singletonMap("urgeWay", 0), Collections.singletonMap("urgeWay", 1)));
        assertEquals(0, post("/ania/urge/update", rule).get("code"));
        Map<?, ?> saved = (Map<?, ?>) response(get("/ania/urge/query?assistanceCode=" + code));
        assertEquals(2, saved.get("count"));
        assertEquals(10, saved.get("intervalInMinutes"));

        rule.put("count", 3);
        assertEquals(500, post("/ania/urge/update", rule).get("code"));
    }

    @Test
    void j12TokensAreIssued() {
        Map<?, ?> speech = (Map<?, ?>) response(get("/ania/access/token"));
        assertNotNull(speech.get("token"));
        assertNotNull(response(get("/getDmcToken")));
        assertTrue(String.valueOf(response(get("/api/ania/v1/agora/refreshUserToken"))).startsWith("007"));
    }

    @Test
    void j14AsaMessageGoesToTheBusinessLogQueue() {
        rabbitTemplate.execute(channel -> channel.queueDeclare("ania.business.log", true, false, false, null));
        rabbitTemplate.execute(channel -> channel.queuePurge("ania.business.log"));
        String id = UUID.randomUUID().toString();
        assertEquals(0, post("/ania/messageFromAsa/messageFromAsa", Collections.singletonMap("traceId", id)).get("code"));
        Message message = rabbitTemplate.receive("ania.business.log", 5000);
        assertNotNull(message);
        assertTrue(new String(message.getBody(), StandardCharsets.UTF_8).contains(id));
    }

    @Test
    void j17EnvShowsTheSettings() {
        ResponseEntity<Map> env = rest.exchange("/api/env", HttpMethod.GET, new HttpEntity<>(headers()), Map.class);
        assertEquals("http://localhost:9999", env.getBody().get("cacUri"));
    }

    private CountDownLatch runningStream(String id) {
        CountDownLatch completed = new CountDownLatch(1);
        RichSseEmitter emitter = new RichSseEmitter(0L) {
            @Override
            public void complete() {
                completed.countDown();
                super.complete();
            }
        };
        SseEventParams params = new SseEventParams();
        params.setId(id);
        emitter.setSseEventParams(params);
        AgentContext.setSseEmitter(id, emitter);
        return completed;
    }

    @Test
    void j15StopAndDisconnectEndTheRunningStream() throws InterruptedException {
        String agentStream = UUID.randomUUID().toString();
        CountDownLatch agentCompleted = runningStream(agentStream);
        assertEquals(0, get("/ania/assistant/conversation/chat/stop?sseEmitterId=" + agentStream).get("code"));
        assertTrue(agentCompleted.await(10, TimeUnit.SECONDS));

        String knowledgeStream = UUID.randomUUID().toString();
        CountDownLatch knowledgeCompleted = runningStream(knowledgeStream);
        assertEquals(0, get("/ania/assistant/sse/disconnect?id=" + knowledgeStream).get("code"));
        assertTrue(knowledgeCompleted.await(10, TimeUnit.SECONDS));

        assertEquals(400, rest.exchange("/ania/assistant/conversation/break", HttpMethod.POST,
                new HttpEntity<>(Collections.singletonMap("conversationId", "c1"), headers()), Map.class).getStatusCodeValue());
    }

    @Test
    void j2QuestionOnAnAssistantTheTenantLacksIsRefusedInTheStream() {
        Map<String, Object> chat = new HashMap<>();
        chat.put("assistantCode", "not-deployed");
        chat.put("conversationId", UUID.randomUUID().toString());
        chat.put("localMessageId", UUID.randomUUID().toString());
        chat.put("message", Collections.singletonMap("text", "how are sales?"));
        HttpHeaders headers = headers();
        headers.add("locale", "zh_CN");
        ResponseEntity<String> stream = rest.exchange("/ania/assistant/v2/processquestion", HttpMethod.POST,
                new HttpEntity<>(Collections.singletonMap("hisAssistantChat", chat), headers), String.class);
        assertTrue(stream.getBody().contains("无权限或不存在") || stream.getBody().contains("無權限或不存在"), stream.getBody());
    }

    @Test
    void j16MaintenanceCacheEndpointsWriteAndReadRedis() {
        String key = "ania-test-" + UUID.randomUUID();
        assertEquals("set successfully", response(post("/test/common/string/setByRedis?key=" + key, Collections.singletonMap("assistantCode", "A1"))));
        assertTrue(String.valueOf(response(get("/test/common/string/getByRedis?key=" + key))).contains("A1"));
        rest.exchange("/test/common/string/redisDelete?key=" + key, HttpMethod.GET, new HttpEntity<>(headers()), String.class);
        assertEquals(null, response(get("/test/common/string/getByRedis?key=" + key)));
    }

    @Test
    void j6PublishEventChecksItsEvent() {
        Map<String, Object> assistant = new HashMap<>();
        assistant.put("assistantId", "F1");
        assistant.put("userId", "u1");
        Map<String, Object> event = new HashMap<>();
        event.put("eventType", "assistant.published");
        event.put("eventId", UUID.randomUUID().toString());
        event.put("event", Collections.singletonList(assistant));
        assertEquals("event.baseURL不能为空", post("/ania/fusion/assistant/publishEvent", event).get("errorMessage"));
        event.put("eventType", "assistant.moved");
        assertEquals("unknown eventType assistant.moved", post("/ania/fusion/assistant/publishEvent", event).get("errorMessage"));
        event.remove("eventId");
        assertEquals(400, rest.exchange("/ania/fusion/assistant/publishEvent", HttpMethod.POST, new HttpEntity<>(event, headers()), Map.class)
                .getStatusCodeValue());
    }

    @Test
    void j7CommandChainChecksItsCommands() {
        Map<String, Object> chain = new HashMap<>();
        chain.put("assistants", Collections.singletonList("A1"));
        chain.put("name", "chain");
        chain.put("commands", Arrays.asList("hi", "  "));
        assertEquals("内容为空", post("/ania/command/chain/add", chain).get("errorMessage"));
        chain.put("commands", Collections.nCopies(21, "hi"));
        assertEquals("指令数量超过最大20限制", post("/ania/command/chain/add", chain).get("errorMessage"));
        chain.put("commands", List.of("hi"));
        assertEquals("A1 Is NOT Exist", post("/ania/command/chain/add", chain).get("errorMessage"));
    }
}

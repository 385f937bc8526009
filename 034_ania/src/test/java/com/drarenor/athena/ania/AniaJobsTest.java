/*
 * Runs ania on a random port as a Spring Boot test and drives it through TestRestTemplate, then
 * checks its answers and what the platform services, RabbitMQ, an MQTT broker and MongoDB hold
 * afterwards. A knowledgegraph jar is started once for the class and its domain becomes
 * rest-url.km. Before each test, user u1 signs in under a fresh tenant, and the tenant is recorded
 * in KM's tenantEntity at TENANT_VERSION; every ania call then sends that token. Assistants are
 * either written straight into ania's assistant collection (deployAssistant) or designed at the
 * platform and published through ania's publish event (publishAgent). In both cases the tenant
 * buys them by posting an authorization keyed by the assistant code. Asynchronous effects are
 * awaited by polling in 250 ms steps.
 */
package com.drarenor.athena.ania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.athena.ania.agent.context.AgentContext;
import com.drarenor.athena.ania.knowledge.context.RichSseEmitter;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.Assistant;
import com.drarenor.athena.ania.mongo.domain.NewConversation;
import com.drarenor.athena.ania.scheduled.NewConversationScheduled;
import com.drarenor.athena.knowledgegraph.KnowledgeGraphJar;

import com.alibaba.fastjson.JSON;
import com.mongodb.client.MongoClients;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageBuilder;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * ania tested from its HTTP layer, against the backends of stubs/backends.sh, the platform stand-in on 9999 and
 * knowledgegraph's built jar as KM.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AniaJobsTest {

    private static final String PLATFORM = "http://localhost:9999";

    /** the tenants' version of the application data, as knowledgegraph keeps it (its tenantEntity) and the assistants are deployed in */
    private static final String TENANT_VERSION = "3.0";

    /** KM, the knowledgegraph program (019, its built jar), and its system database */
    private static KnowledgeGraphJar km;
    /**
     * A template of its own on KM's system database, separate from ania's templates, used only to
     * seed tenantEntity.
     */
    private static final MongoTemplate KM_SYSTEM = new MongoTemplate(MongoClients.create("mongodb://localhost:27017"), "knowledgegraphSystem");

    @BeforeAll
    static void startKm() throws Exception {
        km = new KnowledgeGraphJar("knowledgegraph-ania.log");
    }

    @AfterAll
    static void stopKm() {
        km.stop();
    }

    @DynamicPropertySource
    static void kmUri(DynamicPropertyRegistry registry) {
        // Registered as a supplier, so km.domain is read when the property is resolved rather than
        // when the registry is filled.
        registry.add("rest-url.km", () -> km.domain);
    }

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    @Qualifier("asaMongoTemplate")
    private MongoTemplate asaMongoTemplate;

    @Autowired
    @Qualifier("semcMessageMongoTemplate")
    private MongoTemplate semcMessageMongoTemplate;

    @Autowired
    private RabbitTemplate rabbitTemplate;

    /**
     * Plain client for calls made straight to the platform rather than through ania.
     */
    private final RestTemplate platform = new RestTemplate();

    private String tenantId;

    private String token;

    @BeforeEach
    void signIn() {
        // A fresh tenant per test keeps purchases, conversations and messages from leaking between
        // tests.
        tenantId = "T" + UUID.randomUUID().toString().substring(0, 8);
        Map<String, Object> login = new HashMap<>();
        login.put("tenantId", tenantId);
        login.put("userId", "u1");
        login.put("passwordHash", "p");
        login.put("identityType", "token");
        // identityType "token" is part of the login body; the returned token is what headers sends
        // to ania.
        token = (String) platform.postForObject(PLATFORM + "/api/iam/v2/identity/login", login, Map.class).get("token");
        // Records the tenant at the version the assistants are deployed in, so this tenant's
        // version matches them.
        KM_SYSTEM.insert(new Document("tenantId", tenantId).append("version", TENANT_VERSION), "tenantEntity");
    }

    @AfterEach
    void removeAssistants() {
        // Every assistant from deployAssistant is named "helper", so removing by name clears them
        // all after each test.
        asaMongoTemplate.remove(Query.query(Criteria.where("name").is("helper")), Assistant.class);
    }

    private void purchase(String goodsCode, LocalDateTime expiredTime) {
        Map<String, Object> body = new HashMap<>();
        // The expiry is sent as "yyyy-MM-dd HH:mm:ss"; a past time gives an authorization that has
        // already expired.
        body.put("expiredTime", expiredTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        body.put("totalUsage", 10);
        body.put("paymentType", 0);
        // goodsCode is the assistant code or assistant id, so buying an assistant is an
        // authorization on that code; "KCF" is bought the same way.
        platform.postForObject(PLATFORM + "/api/cac/v4/authorizations/tenants/" + tenantId + "/goods/" + goodsCode, body, Map.class);
    }

    /** An assistant as the ASA deployer stores it (the deployer, outside ania, writes this collection). */
    private String deployAssistant(String knowledgeType) {
        Assistant assistant = new Assistant();
        // A random "A"-prefixed code keeps each test's assistants distinct.
        assistant.setAssistantCode("A" + UUID.randomUUID().toString().substring(0, 8));
        assistant.setName("helper");
        // Status 1, the tenant's version and localized zh_CN texts are set so the stored row reads
        // like one the deployer wrote.
        assistant.setStatus(1);
        assistant.setVersion(TENANT_VERSION);
        Map<String, Map<String, Object>> lang = new HashMap<>();
        lang.put("name", Collections.singletonMap("zh_CN", "helper"));
        lang.put("description", Collections.singletonMap("zh_CN", "answers questions"));
        assistant.setLang(lang);
        assistant.setAssistantType(1);
        // null for the plain assistants; "private" marks one that the catalogue shows only once
        // KCF is bought too.
        assistant.setKnowledgeType(knowledgeType);
        // Listed for PC and APP, so the catalogue query with clientType=PC can include it.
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
        // Returns only the parsed body, so a test that checks the HTTP status uses rest.exchange
        // directly.
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers()), Map.class).getBody();
    }

    private Map<?, ?> post(String path, Object body) {
        return rest.exchange(path, HttpMethod.POST, new HttpEntity<>(body, headers()), Map.class).getBody();
    }

    private static Object response(Map<?, ?> result) {
        // ania wraps its payload in the "response" field of its envelope.
        return result.get("response");
    }

    @Test
    void catalogueShowsOnlyAssistantsOfBoughtApps() {
        String bought = deployAssistant(null);
        String expired = deployAssistant(null);
        String notBought = deployAssistant(null);
        String privateKnowledge = deployAssistant("private");
        purchase(bought, LocalDateTime.now().plusDays(30));
        // Bought with an expiry one day in the past, so it counts as not bought.
        purchase(expired, LocalDateTime.now().minusDays(1));
        purchase(privateKnowledge, LocalDateTime.now().plusDays(30));

        Map<?, ?> list = (Map<?, ?>) response(get("/ania/athena/assistant/queryAssistantConfigList?clientType=PC"));
        // The list is turned into one string and the codes are searched in it.
        String codes = String.valueOf(list.get("assistantConfigList"));
        assertTrue(codes.contains(bought));
        // Expired, never bought and private-knowledge assistants are all left out at this point.
        assertTrue(!codes.contains(expired) && !codes.contains(notBought) && !codes.contains(privateKnowledge));

        // Buying KCF is what makes the private-knowledge assistant appear; its own purchase alone
        // did not.
        purchase("KCF", LocalDateTime.now().plusDays(30));
        codes = String.valueOf(((Map<?, ?>) response(get("/ania/athena/assistant/queryAssistantConfigList?clientType=PC"))).get("assistantConfigList"));
        assertTrue(codes.contains(privateKnowledge));
    }

    @Test
    void noticeIsPublishedOnTheUsersMqttTopic() throws Exception {
        // Capacity 4 is ample, since at most one notice should arrive.
        BlockingQueue<String> received = new ArrayBlockingQueue<>(4);
        MqttClient client = new MqttClient("tcp://localhost:1883", "ania-test-" + UUID.randomUUID(), new MemoryPersistence());
        client.connect();
        // The wildcard topic catches the notice on whatever user subtopic ania publishes under;
        // each message is queued as "topic payload".
        client.subscribe("ania/nnaAgent/#", (topic, message) -> received.add(topic + " " + new String(message.getPayload(), StandardCharsets.UTF_8)));
        try {
            Map<String, Object> notice = new HashMap<>();
            notice.put("assistantId", "A1");
            notice.put("noticeContent", "report ready");
            notice.put("userId", "u1");
            notice.put("assistantName", "helper");
            notice.put("iconUrl", "http://localhost/icon.png");
            assertEquals(0, post("/ania/assistant/notice/send", notice).get("code"));
            // Waits up to 10 seconds for the broker to deliver.
            String message = received.poll(10, TimeUnit.SECONDS);
            assertNotNull(message);
            assertTrue(message.contains("report ready"));

            // An empty noticeContent is rejected with HTTP 400 rather than an error envelope.
            notice.put("noticeContent", "");
            assertEquals(400, rest.exchange("/ania/assistant/notice/send", HttpMethod.POST, new HttpEntity<>(notice, headers()), Map.class)
                    .getStatusCodeValue());
        } finally {
            client.disconnect();
        }
    }

    @Test
    void feedbackIsSavedAndReadBack() throws InterruptedException {
        String msgId = UUID.randomUUID().toString();
        Map<String, Object> feedback = new HashMap<>();
        feedback.put("assistantCode", "A1");
        feedback.put("msgidServer", msgId);
        feedback.put("feedbackType", 1);
        assertEquals(true, response(post("/user/feedback", feedback)));
        Map<String, Object> query = Collections.singletonMap("msgidServers", Collections.singletonList(msgId));
        String read = "";
        // Polls up to 20 times at 250 ms, about 5 seconds, until the feedback can be read back by
        // its msgidServer.
        for (int i = 0; i < 20 && !read.contains(msgId); i++) {
            Thread.sleep(250);
            read = String.valueOf(response(post("/user/getFeedback", query)));
        }
        assertTrue(read.contains(msgId));
        // A blank msgidServer is rejected with HTTP 400.
        assertEquals(400, rest.exchange("/user/feedback", HttpMethod.POST, new HttpEntity<>(Collections.singletonMap("msgidServer", ""), headers()), Map.class)
                .getStatusCodeValue());
    }

    @Test
    void urgeRulesAreSavedPerUser() {
        String code = deployAssistant(null);
        // An assistant with no saved rule already reports a count of 1.
        assertEquals(1, ((Map<?, ?>) response(get("/ania/urge/query?assistanceCode=" + code))).get("count"));

        Map<String, Object> rule = new HashMap<>();
        rule.put("assistantCode", code);
        rule.put("iamId", "u1");
        rule.put("tenantId", tenantId);
        rule.put("count", 2);
        rule.put("intervalInMinutes", 10);
        rule.put("startAfter", 5);
        rule.put("effectiveStatus", true);
        // Two urge ways, 0 and 1, are saved with the rule.
        rule.put("urgeTypes", Arrays.asList(Collections.singletonMap("urgeWay", 0), Collections.singletonMap("urgeWay", 1)));
        assertEquals(0, post("/ania/urge/update", rule).get("code"));
        Map<?, ?> saved = (Map<?, ?>) response(get("/ania/urge/query?assistanceCode=" + code));
        assertEquals(2, saved.get("count"));
        assertEquals(10, saved.get("intervalInMinutes"));

        rule.put("count", 3);
        // A second update for the same user and assistant, now with count 3, is answered with code
        // 500.
        assertEquals(500, post("/ania/urge/update", rule).get("code"));
    }

    @Test
    void tokensAreIssued() {
        // The speech token, the DMC token and the refreshed user token are each fetched once.
        Map<?, ?> speech = (Map<?, ?>) response(get("/ania/access/token"));
        assertNotNull(speech.get("token"));
        assertNotNull(response(get("/getDmcToken")));
        // The refreshed user token is expected to start with "007".
        assertTrue(String.valueOf(response(get("/api/ania/v1/agora/refreshUserToken"))).startsWith("007"));
    }

    @Test
    void asaMessageGoesToTheBusinessLogQueue() {
        // The queue is declared durable, non-exclusive and not auto-deleted, so it exists before
        // the purge below.
        rabbitTemplate.execute(channel -> channel.queueDeclare("ania.business.log", true, false, false, null));
        // Purging leaves only this test's message for the receive below.
        rabbitTemplate.execute(channel -> channel.queuePurge("ania.business.log"));
        String id = UUID.randomUUID().toString();
        assertEquals(0, post("/ania/messageFromAsa/messageFromAsa", Collections.singletonMap("traceId", id)).get("code"));
        // Waits up to 5000 ms for the message; its body must carry the traceId that was posted.
        Message message = rabbitTemplate.receive("ania.business.log", 5000);
        assertNotNull(message);
        assertTrue(new String(message.getBody(), StandardCharsets.UTF_8).contains(id));
    }

    @Test
    void envShowsTheSettings() {
        ResponseEntity<Map> env = rest.exchange("/api/env", HttpMethod.GET, new HttpEntity<>(headers()), Map.class);
        // cacUri is expected to be the platform base.
        assertEquals("http://localhost:9999", env.getBody().get("cacUri"));
    }

    @Test
    void envLeavesOutTheKeys() {
        Map<?, ?> env = get("/api/env");
        assertEquals("local#ania", env.get("agoraAppKey"));
        // The app key is shown, but appToken, aiKey and agoraAppCertificate must not appear in the
        // answer.
        assertFalse(env.containsKey("appToken") || env.containsKey("aiKey") || env.containsKey("agoraAppCertificate"), String.valueOf(env));
    }

    private CountDownLatch runningStream(String id) {
        // Registers an emitter in AgentContext under the given id, as a running stream would be,
        // and returns a latch that opens when the emitter is completed.
        CountDownLatch completed = new CountDownLatch(1);
        RichSseEmitter emitter = new RichSseEmitter(0L) {
            @Override
            public void complete() {
                // Counting down before super.complete() lets the test observe the completion that
                // ania triggers through the endpoint.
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
    void stopAndDisconnectEndTheRunningStream() throws InterruptedException {
        String agentStream = UUID.randomUUID().toString();
        CountDownLatch agentCompleted = runningStream(agentStream);
        // chat/stop finds the stream by sseEmitterId and is expected to complete it within 10
        // seconds.
        assertEquals(0, get("/ania/assistant/conversation/chat/stop?sseEmitterId=" + agentStream).get("code"));
        assertTrue(agentCompleted.await(10, TimeUnit.SECONDS));

        String knowledgeStream = UUID.randomUUID().toString();
        CountDownLatch knowledgeCompleted = runningStream(knowledgeStream);
        // sse/disconnect does the same for a stream looked up by id.
        assertEquals(0, get("/ania/assistant/sse/disconnect?id=" + knowledgeStream).get("code"));
        assertTrue(knowledgeCompleted.await(10, TimeUnit.SECONDS));

        // break with only a conversationId is rejected with HTTP 400.
        assertEquals(400, rest.exchange("/ania/assistant/conversation/break", HttpMethod.POST,
                new HttpEntity<>(Collections.singletonMap("conversationId", "c1"), headers()), Map.class).getStatusCodeValue());
    }

    private String ask(String assistantCode, String text) {
        Map<String, Object> message = new HashMap<>();
        message.put("text", text);
        message.put("ext", "{}");
        return ask(assistantCode, message);
    }

    /**
     * Each question opens a new conversation with its own localMessageId; zh-CN is sent as
     * Accept-Language, and the raw streamed body is returned.
     */
    private String ask(String assistantCode, Map<String, Object> message) {
        Map<String, Object> chat = new HashMap<>();
        chat.put("assistantCode", assistantCode);
        chat.put("conversationId", UUID.randomUUID().toString());
        chat.put("localMessageId", UUID.randomUUID().toString());
        chat.put("message", message);
        HttpHeaders headers = headers();
        headers.add("Accept-Language", "zh-CN");
        return rest.exchange("/ania/assistant/v2/processquestion", HttpMethod.POST,
                new HttpEntity<>(Collections.singletonMap("hisAssistantChat", chat), headers), String.class).getBody();
    }

    @Test
    void questionToABoughtAssistantIsAnsweredInTheStream() {
        String code = deployAssistant(null);
        // Subtype 3 with sourceCustom set is what these tests give the assistant before ania's
        // deployer cache is refreshed for it.
        asaMongoTemplate.updateFirst(Query.query(Criteria.where("assistantCode").is(code)),
                Update.update("assistantSubType", 3).set("sourceCustom", true), Assistant.class);
        assertEquals(0, post("/ania/athena/assistant/deployerCache", Collections.singletonMap("assistantCode", code)).get("code"));
        String refused = ask(code, "how are sales");
        // Before the purchase the stream carries a refusal and no "noted" answer.
        assertTrue(refused.contains("未授权") && !refused.contains("noted"), refused);

        purchase(code, LocalDateTime.now().plusDays(30));
        String answer = ask(code, "how are sales");
        // After the purchase the answer counts the words of "how are sales", 3, and the stream
        // ends with chat.done.
        assertTrue(answer.contains(code + " noted 3 words: how are sales") && answer.contains("chat.done"), answer);
        String missing = ask("not-deployed", "how are sales");
        // An unknown assistant code gets a different refusal text.
        assertTrue(missing.contains("无权限或不存在"), missing);
    }

    /** A question whose message carries no ext is answered. */
    @Test
    void questionWithoutExtIsAnswered() {
        String code = deployAssistant(null);
        asaMongoTemplate.updateFirst(Query.query(Criteria.where("assistantCode").is(code)),
                Update.update("assistantSubType", 3).set("sourceCustom", true), Assistant.class);
        post("/ania/athena/assistant/deployerCache", Collections.singletonMap("assistantCode", code));
        purchase(code, LocalDateTime.now().plusDays(30));
        // The message map holds text alone, with no ext key.
        String answer = ask(code, Collections.singletonMap("text", "how are sales"));
        assertTrue(answer.contains(code + " noted 3 words: how are sales") && answer.contains("chat.done"), answer);
    }

    @Test
    void maintenanceCacheEndpointsWriteAndReadRedis() {
        String key = "ania-test-" + UUID.randomUUID();
        // Writes the posted body under a unique key, reads it back, deletes it, and expects null
        // afterwards.
        assertEquals("set successfully", response(post("/test/common/string/setByRedis?key=" + key, Collections.singletonMap("assistantCode", "A1"))));
        assertTrue(String.valueOf(response(get("/test/common/string/getByRedis?key=" + key))).contains("A1"));
        rest.exchange("/test/common/string/redisDelete?key=" + key, HttpMethod.GET, new HttpEntity<>(headers()), String.class);
        assertEquals(null, response(get("/test/common/string/getByRedis?key=" + key)));
    }

    /** A topic assistant saved on the agent platform stand-in, published to ania (and on to SKC) by its publish event and bought by the tenant. */
    private String publishAgent() {
        return publishAgent(Collections.emptyMap());
    }

    private String publishAgent(Map<String, Object> designExtras) {
        // A random "F"-prefixed id keeps each published agent distinct.
        String assistantId = "F" + UUID.randomUUID().toString().substring(0, 8);
        // Extra design fields are copied first, so the fixed id, version, name and topic mode
        // below take precedence over them.
        Map<String, Object> design = new HashMap<>(designExtras);
        design.put("assistantId", assistantId);
        design.put("version", "1.0");
        design.put("assistantName", "sales agent");
        design.put("dialogueMode", Collections.singletonMap("mode", "topic"));
        // The design is saved at the platform under the signed-in user's token before the event
        // points ania at it.
        platform.exchange(PLATFORM + "/agent/assistant/save", HttpMethod.POST, new HttpEntity<>(design, headers()), Map.class);
        Map<String, Object> assistant = new HashMap<>();
        assistant.put("assistantId", assistantId);
        assistant.put("userId", "u1");
        assistant.put("version", "1.0");
        // baseURL tells ania where to fetch the design; publishNna is set on the event.
        assistant.put("baseURL", PLATFORM + "/agent");
        Map<String, Object> event = new HashMap<>();
        event.put("eventType", "assistant.published");
        event.put("eventId", UUID.randomUUID().toString());
        event.put("event", Collections.singletonList(assistant));
        event.put("publishNna", true);
        assertEquals(0, post("/ania/fusion/assistant/publishEvent", event).get("code"));
        // Bought by the tenant straight after publishing, so lists and chats can reach it.
        purchase(assistantId, LocalDateTime.now().plusDays(30));
        return assistantId;
    }

    @Test
    void publishedAssistantIsListedForTheBuyingTenant() {
        String assistantId = publishAgent();
        assertTrue(String.valueOf(response(get("/ania/fusion/assistant/list?clientType=PC"))).contains(assistantId));
        Map<?, ?> info = (Map<?, ?>) response(get("/ania/fusion/assistant/info?assistantId=" + assistantId));
        assertEquals("sales agent", info.get("assistantName"));
        // A published agent reports skc as its access channel.
        assertEquals("skc", info.get("accessChannel"));

        Map<String, Object> unknown = new HashMap<>();
        unknown.put("assistantId", "not-designed");
        unknown.put("userId", "u1");
        unknown.put("version", "1.0");
        unknown.put("baseURL", PLATFORM + "/agent");
        Map<String, Object> event = new HashMap<>();
        event.put("eventType", "assistant.published");
        event.put("eventId", UUID.randomUUID().toString());
        event.put("event", Collections.singletonList(unknown));
        // The same event map is changed step by step, and each step shows which check answers
        // first: first an undesigned assistant id, then a missing baseURL, then an unknown
        // eventType, which wins over the still-missing baseURL.
        assertEquals("Assistant Is Not Exist: not-designed", post("/ania/fusion/assistant/publishEvent", event).get("errorMessage"));
        unknown.remove("baseURL");
        assertEquals("event.baseURL不能为空", post("/ania/fusion/assistant/publishEvent", event).get("errorMessage"));
        event.put("eventType", "assistant.moved");
        assertEquals("unknown eventType assistant.moved", post("/ania/fusion/assistant/publishEvent", event).get("errorMessage"));
        event.remove("eventId");
        // Without an eventId the request is rejected with HTTP 400.
        assertEquals(400, rest.exchange("/ania/fusion/assistant/publishEvent", HttpMethod.POST, new HttpEntity<>(event, headers()), Map.class)
                .getStatusCodeValue());
    }

    /** SKC brush publish: a published agent, without userId, reaches SKC under the owner of its publish event. */
    @Test
    void skcBrushPublishIsUnderTheAgentsOwner() throws InterruptedException {
        String assistantId = publishAgent();
        Query published = Query.query(Criteria.where("eventType").is("assistant.published").and("event.assistantId").is(assistantId));
        // Waits up to 40 × 250 ms, about 10 seconds, until the publish event's own record exists,
        // so the brush runs after it.
        for (int i = 0; i < 40 && !messageMongoTemplate.exists(published, "fusion_assistant_event_record"); i++) {
            Thread.sleep(250);
        }
        Map<String, Object> brush = new HashMap<>();
        brush.put("assistantId", assistantId);
        brush.put("version", "1.0");
        assertEquals(0, post("/ania/brush/assistant/publish/skc", brush).get("code"));
        Query atSkc = Query.query(Criteria.where("eventType").is("skc.publish").and("event.appId").is(assistantId).and("success").is(true).and("event.ownerUserId").is("u1"));
        // Exactly two successful skc.publish records are expected under owner u1, one from the
        // publish event and one from the brush, though the brush sent no userId.
        assertEquals(2, messageMongoTemplate.count(atSkc, "fusion_assistant_event_record"), "the publish event's and the brush's");
    }

    /** An agent whose localized names lack the user's language keeps its own name, in ania's info and at SKC. */
    @Test
    void agentWithoutANameInTheUsersLanguageKeepsItsName() throws InterruptedException {
        // The only localized name is fr_FR, which is not the user's language here.
        String assistantId = publishAgent(Map.of("lang", Map.of("name", Map.of("fr_FR", "agent des ventes"))));
        assertEquals("sales agent", ((Map<?, ?>) response(get("/ania/fusion/assistant/info?assistantId=" + assistantId))).get("assistantName"));
        Query atSkc = Query.query(Criteria.where("eventType").is("skc.publish").and("event.appId").is(assistantId).and("event.name").is("sales agent"));
        for (int i = 0; i < 40 && !messageMongoTemplate.exists(atSkc, "fusion_assistant_event_record"); i++) {
            Thread.sleep(250);
        }
        // The SKC record is polled for up to about 10 seconds and must carry the agent's own name.
        assertTrue(messageMongoTemplate.exists(atSkc, "fusion_assistant_event_record"), "published at SKC under its name");
    }

    @Test
    void commandChainChecksItsCommands() {
        Map<String, Object> chain = new HashMap<>();
        chain.put("assistants", Collections.singletonList("A1"));
        chain.put("name", "chain");
        // A blank command, "  ", counts as empty content.
        chain.put("commands", Arrays.asList("hi", "  "));
        assertEquals("内容为空", post("/ania/command/chain/add", chain).get("errorMessage"));
        // 21 commands is one more than the limit of 20.
        chain.put("commands", Collections.nCopies(21, "hi"));
        assertEquals("指令数量超过最大20限制", post("/ania/command/chain/add", chain).get("errorMessage"));
        chain.put("commands", List.of("hi"));
        // Valid commands on an assistant that does not exist fail on the assistant.
        assertEquals("A1 Is NOT Exist", post("/ania/command/chain/add", chain).get("errorMessage"));

        String assistantId = publishAgent();
        chain.put("assistants", Collections.singletonList(assistantId));
        // With a published agent the chain is added and its id is returned.
        String id = String.valueOf(((Map<?, ?>) response(post("/ania/command/chain/add", chain))).get("id"));
        Map<String, Object> query = Collections.singletonMap("assistants", Collections.singletonList(assistantId));
        List<?> listed = (List<?>) ((Map<?, ?>) response(post("/ania/command/chain/list", query))).get("commands");
        assertEquals("chain", ((Map<?, ?>) listed.get(0)).get("name"));
        // The chain can also be fetched by assistantId and carries the same id.
        assertEquals(id, ((Map<?, ?>) ((List<?>) response(get("/ania/command/chain/?assistantId=" + assistantId))).get(0)).get("id"));
        assertEquals(true, response(get("/ania/command/chain/delete?id=" + id)));
        // After the delete the list for the assistant is empty.
        assertTrue(((List<?>) ((Map<?, ?>) response(post("/ania/command/chain/list", query))).get("commands")).isEmpty());
    }

    /** A chain name is used once per assistant, on add and on update. */
    @Test
    void commandChainNameIsUniquePerAssistant() {
        Map<String, Object> chain = new HashMap<>();
        chain.put("assistants", Collections.singletonList(publishAgent()));
        chain.put("name", "chain");
        chain.put("commands", List.of("hi"));
        post("/ania/command/chain/add", chain);
        // The second add with the same name is refused with " name Exist", leading space included.
        assertEquals(" name Exist", post("/ania/command/chain/add", chain).get("errorMessage"));

        chain.put("name", "other");
        // A second chain is added under "other", and its id makes the next call an update of that
        // chain.
        chain.put("id", String.valueOf(((Map<?, ?>) response(post("/ania/command/chain/add", chain))).get("id")));
        chain.put("name", "chain");
        // Renaming it to the taken name is refused, with the text "name Exist".
        assertEquals("name Exist", post("/ania/command/chain/update", chain).get("errorMessage"));
    }

    /** adt's post of a report message to a user's history assistant: {msgId, msgSendTime}. */
    private Map<?, ?> sendToAssistant(String assistantCode, String text) {
        Map<String, Object> message = new HashMap<>();
        // skillType carries the assistant code and the text goes in msgBody.
        message.put("skillType", assistantCode);
        message.put("msgBody", Collections.singletonMap("text", text));
        return post("/gpt/message/sendMessage", message);
    }

    private Map<?, ?> latestConversation(String assistantCode) {
        Map<String, Object> query = new HashMap<>();
        query.put("assistantId", assistantCode);
        // Fetches up to 10 messages of the user's conversation with the assistant.
        query.put("limit", 10);
        return (Map<?, ?>) response(post("/ania/assistant/message/list", query));
    }

    private String conversationOf(String assistantCode) {
        // Reads the conversationId of the first message returned.
        return String.valueOf(((Map<?, ?>) ((List<?>) latestConversation(assistantCode).get("messages")).get(0)).get("conversationId"));
    }

    @Test
    void adtMessageLandsInTheUsersAssistantConversation() {
        String code = deployAssistant(null);
        Map<?, ?> sent = (Map<?, ?>) response(sendToAssistant(code, "sales report is ready"));
        assertNotNull(sent.get("msgId"));
        // The sent text must then appear in the assistant's conversation.
        assertTrue(String.valueOf(latestConversation(code)).contains("sales report is ready"));

        // An undeployed code gets an error envelope instead of a message id.
        assertEquals("Assistant Is Not Exist", sendToAssistant("not-deployed", "hi").get("errorMessage"));
    }

    @Test
    void messagesAreReadMarkedAndSearched() throws InterruptedException {
        String code = deployAssistant(null);
        sendToAssistant(code, "quarterly revenue up");
        sendToAssistant(code, "stock is low");
        String conversationId = conversationOf(code);

        Map<String, Object> read = new HashMap<>();
        read.put("conversationId", conversationId);
        // Marking read up to index 2 succeeds; a later, lower index of 1 is answered with false.
        read.put("readIndex", 2);
        assertEquals(true, response(post("/ania/assistant/message/read", read)));
        read.put("readIndex", 1);
        assertEquals(false, response(post("/ania/assistant/message/read", read)));

        Map<String, Object> search = new HashMap<>();
        search.put("conversationId", conversationId);
        // The keyword is upper case while the text is lower case, so the search must ignore case.
        search.put("keyword", "REVENUE");
        String found = "";
        // Polls up to about 5 seconds until the search finds the first message; the second must
        // not match.
        for (int i = 0; i < 20 && !found.contains("quarterly revenue up"); i++) {
            Thread.sleep(250);
            found = String.valueOf(response(post("/ania/assistant/message/search", search)));
        }
        assertTrue(found.contains("quarterly revenue up") && !found.contains("stock is low"), found);
    }

    /** The page after a message (afterId, newest first) holds the older messages. */
    @Test
    void messagesArePagedBackFromAfterId() {
        String code = deployAssistant(null);
        sendToAssistant(code, "first");
        sendToAssistant(code, "second");
        sendToAssistant(code, "third");
        Map<String, Object> query = new HashMap<>();
        query.put("assistantId", code);
        // One message per page; newest first, so the first page holds "third".
        query.put("limit", 1);
        Map<?, ?> page = (Map<?, ?>) response(post("/ania/assistant/message/list", query));
        assertTrue(String.valueOf(page.get("messages")).contains("third"), String.valueOf(page));
        // lastMessageId of that page becomes afterId, giving the next older message, "second".
        query.put("afterId", page.get("lastMessageId"));
        page = (Map<?, ?>) response(post("/ania/assistant/message/list", query));
        assertTrue(String.valueOf(page.get("messages")).contains("second"), String.valueOf(page));
    }

    /** History search: the user's IM account is found at the IM service, so the search runs (a page, not the empty answer of no account). */
    @Test
    void historySearchRunsUnderTheUsersImAccount() {
        Map<String, Object> search = new HashMap<>();
        search.put("page", 1);
        search.put("rows", 10);
        search.put("keyword", "revenue");
        Map<?, ?> page = (Map<?, ?>) response(post("/ania/historyMessage/search", search));
        assertEquals(1, page.get("page"));
        // A page that echoes page 1 with total 0 counts as the search having run.
        assertEquals(0, page.get("total"));
    }

    /** The chat with the customer account is deleted for the user's own IM account only. */
    @Test
    void chatHistoryIsDeletedOnlyForTheUsersOwnAccount() {
        // Two users of the tenant each send one message to the customer account straight at the IM
        // service, with the AppKey header.
        for (String from : List.of(tenantId + "_u1", tenantId + "_u2")) {
            MultiValueMap<String, String> message = new LinkedMultiValueMap<>();
            message.add("from", from);
            message.add("to", "ania_customer");
            message.add("body", "{\"msg\":\"hi\"}");
            HttpHeaders appKey = new HttpHeaders();
            appKey.add("AppKey", "local");
            platform.postForObject(PLATFORM + "/nimserver/msg/sendMsg.action", new HttpEntity<>(message, appKey), Map.class);
        }
        // Asking for u2's account under u1's token returns nothing, while u1's own account returns
        // its one message.
        assertEquals(0, ((List<?>) get("/gpt/message/im/delete/message?num=10&accId=" + tenantId + "_u2").get("result")).size());
        assertEquals(1, ((List<?>) get("/gpt/message/im/delete/message?num=10&accId=" + tenantId + "_u1").get("result")).size());
    }

    /** Pressure-test IM records are written only for a caller that sends ania's app token. */
    @Test
    void pressureTestRecordsNeedTheAppToken() {
        Query pressure = Query.query(Criteria.where("fromAccount").is("pressure_102"));
        try {
            // Without secretKey nothing is written, even for num 2.
            post("/gpt/message/testAddImMessageLogs", Map.of("num", 2));
            assertEquals(0, semcMessageMongoTemplate.count(pressure, "ania_message"));
            // With secretKey "ania", num 1 writes one record from the pressure_102 account.
            post("/gpt/message/testAddImMessageLogs", Map.of("num", 1, "secretKey", "ania"));
            assertEquals(1, semcMessageMongoTemplate.count(pressure, "ania_message"));
        } finally {
            // The records are removed even if an assertion fails, so later runs start from zero.
            semcMessageMongoTemplate.remove(pressure, "ania_message");
        }
    }

    /** Command sets at NNA: a phrase is created for the user, listed, used and deleted. */
    @Test
    void commandSetIsCreatedListedUsedAndDeleted() {
        post("/ania/assistant/commands/sets/create", Map.of("name", "weekly", "content", "sales of this week"));
        // The list filter covers the common_instruction category with one page of up to 10
        // records.
        Map<String, Object> list = Map.of("categories", List.of("common_instruction"), "pageNum", 1, "pageSize", 10);
        List<?> records = (List<?>) ((Map<?, ?>) response(post("/ania/assistant/commands/sets/list", list))).get("records");
        assertEquals(1, records.size());
        Object id = ((Map<?, ?>) records.get(0)).get("id");
        // Using the phrase once raises its useCount from 0 to 1.
        post("/ania/assistant/commands/sets/use", Map.of("id", id));
        records = (List<?>) ((Map<?, ?>) response(post("/ania/assistant/commands/sets/list", list))).get("records");
        assertEquals(1, ((Map<?, ?>) records.get(0)).get("useCount"));
        post("/ania/assistant/commands/sets/delete", Map.of("id", id));
        // After the delete the list total is 0.
        assertEquals(0, ((Map<?, ?>) response(post("/ania/assistant/commands/sets/list", list))).get("total"));
    }

    /** Bulletins: an app's bulletin posted at GMC is unread until the user saves it as read. */
    @Test
    void bulletinIsUnreadUntilSavedAsRead() {
        String app = "app" + tenantId;
        // The bulletin is posted through rest with an absolute platform address, so it goes to GMC
        // directly, under the user's token.
        Map<?, ?> posted = rest.exchange(PLATFORM + "/api/gmc/v2/bulletin/add", HttpMethod.POST,
                new HttpEntity<>(Map.of("appCode", app, "title", "maintenance tonight"), headers()), Map.class).getBody();
        // The sid of the new bulletin is what gets saved as read.
        Object sid = ((Map<?, ?>) posted.get("data")).get("sid");
        String query = "?appCode=" + app + "&pageNum=1&pageSize=10";
        // Before saving, the app has one unread bulletin; after it, none, and the bulletin shows
        // in the read list.
        assertEquals(1, ((Map<?, ?>) response(get("/ania/echo/gmc/queryUnreadBulletinList" + query))).get("unreadCount"));
        post("/ania/echo/gmc/saveReadBulletin", Map.of("sidList", List.of(sid)));
        assertEquals(0, ((Map<?, ?>) response(get("/ania/echo/gmc/queryUnreadBulletinList" + query))).get("unreadCount"));
        assertTrue(String.valueOf(response(get("/ania/echo/gmc/queryReadBulletinList" + query))).contains("maintenance tonight"));
    }

    /** A chat file is registered with the knowledge base (KMO) by its DMC id. */
    @Test
    void chatFileIsSyncedToTheKnowledgeBase() {
        Map<?, ?> synced = post("/gpt/syncFileInfoToChatFile", Map.of("dmcId", "dmc-" + tenantId));
        // The sync is expected to answer with status 200.
        assertEquals(200, synced.get("status"), String.valueOf(synced));
    }

    @Test
    void chatWithAnAgentIsAnsweredAndKeptAsAConversation() {
        String assistantId = publishAgent();
        Map<String, Object> chat = new HashMap<>();
        chat.put("assistantCode", assistantId);
        chat.put("localMessageId", UUID.randomUUID().toString());
        // The message content is itself a JSON string holding the text.
        chat.put("message", Collections.singletonMap("content", "{\"text\":\"how are sales today\"}"));
        String stream = rest.exchange("/ania/assistant/conversation/chat", HttpMethod.POST, new HttpEntity<>(chat, headers()), String.class).getBody();
        // The agent's reply counts the 4 words and gives them in reverse order, and the stream
        // ends with chat.done.
        assertTrue(stream.contains("You asked 4 words") && stream.contains("today sales are how") && stream.contains("chat.done"), stream);

        Map<String, Object> page = new HashMap<>();
        page.put("page", 1);
        page.put("pageSize", 20);
        List<?> conversations = (List<?>) ((Map<?, ?>) response(post("/ania/assistant/conversation/list", page))).get("conversationList");
        // The first conversation in the list is taken to be the one just created.
        String conversationId = String.valueOf(((Map<?, ?>) conversations.get(0)).get("conversationId"));
        Map<String, Object> rename = new HashMap<>();
        rename.put("conversationId", conversationId);
        rename.put("newTopic", "sales");
        assertEquals(0, post("/ania/assistant/conversation/updateTopic", rename).get("code"));
        Map<?, ?> info = (Map<?, ?>) response(post("/ania/assistant/conversation/info", Collections.singletonMap("conversationId", conversationId)));
        // The new topic is read back as the conversation's title.
        assertEquals("sales", ((Map<?, ?>) info.get("conversation")).get("title"));
        // Info without a conversationId gives "illegal parameter".
        assertEquals("illegal parameter", post("/ania/assistant/conversation/info", Collections.emptyMap()).get("errorMessage"));
        post("/ania/assistant/conversation/delete", Collections.singletonMap("conversationIds", Collections.singletonList(conversationId)));
        assertFalse(String.valueOf(response(post("/ania/assistant/conversation/list", page))).contains(conversationId));

        // With blank text the chat is refused with HTTP 500.
        chat.put("message", Collections.singletonMap("content", "{\"text\":\" \"}"));
        assertEquals(500, rest.exchange("/ania/assistant/conversation/chat", HttpMethod.POST, new HttpEntity<>(chat, headers()), String.class)
                .getStatusCodeValue());
    }

    /** A question that carries an attachment without a file type is answered. */
    @Test
    void questionWithAnUntypedAttachmentIsAnswered() {
        Map<String, Object> message = new HashMap<>();
        message.put("content", "{\"text\":\"how are sales today\"}");
        // The attachment has only a fileName and no file type.
        message.put("attachment", Collections.singletonList(Collections.singletonMap("fileName", "sales.pdf")));
        Map<String, Object> chat = new HashMap<>();
        chat.put("assistantCode", publishAgent());
        chat.put("localMessageId", UUID.randomUUID().toString());
        chat.put("message", message);
        String stream = rest.exchange("/ania/assistant/conversation/chat", HttpMethod.POST, new HttpEntity<>(chat, headers()), String.class).getBody();
        assertTrue(stream.contains("today sales are how") && stream.contains("chat.done"), stream);
    }

    private List<?> imMessages(String from, String to) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("from", from);
        form.add("to", to);
        // The time window runs from 0 to one minute ahead, so it covers every message sent so far
        // in the session.
        form.add("begintime", 0);
        form.add("endtime", System.currentTimeMillis() + 60000);
        return (List<?>) platform.postForObject(PLATFORM + "/nimserver/history/querySessionMsg.action", form, Map.class).get("msgs");
    }

    /**
     * The scheduled job is injected so the test can run it directly instead of waiting for its
     * schedule.
     */
    @Autowired
    private NewConversationScheduled newConversationScheduled;

    /**
     * This field is the same qualified bean as semcMessageMongoTemplate.
     */
    @Autowired
    @Qualifier("semcMessageMongoTemplate")
    private MongoTemplate messageMongoTemplate;

    /** The knowledge service's answer to a user's IM question, as raw JSON on ania's knowledge queue: [assistant account, user account]. */
    private String[] publishAnswer(String text, Map<String, Object> extParam) {
        // Fresh random accounts, so the IM session of each test holds only its own messages.
        String[] accounts = {"asst_" + UUID.randomUUID().toString().substring(0, 8), "user_" + UUID.randomUUID().toString().substring(0, 8)};
        Map<String, Object> answer = new HashMap<>();
        answer.put("assistantCode", "A1");
        answer.put("from", accounts[0]);
        answer.put("to", accounts[1]);
        answer.put("text", text);
        answer.put("source", "knowledgeProblem");
        answer.put("msgExt", Collections.singletonMap("tenantId", tenantId));
        answer.put("extParam", extParam);
        // The raw JSON bytes go to the default exchange with routing key "ania.knowledge"; msgExt
        // carries the tenant and source marks it as a knowledge answer.
        rabbitTemplate.send("ania.knowledge", MessageBuilder.withBody(JSON.toJSONBytes(answer)).setContentType("application/json").build());
        return accounts;
    }

    @Test
    void knowledgeAnswerIsPushedOverImAndRepliedTo() throws InterruptedException {
        String[] accounts = publishAnswer("the warehouse holds 42 pallets", Collections.singletonMap("contentId", "K1"));
        String assistantAccount = accounts[0];
        String userAccount = accounts[1];
        List<?> messages = Collections.emptyList();
        // Polls up to about 10 seconds until the session holds two messages.
        for (int i = 0; i < 40 && messages.size() < 2; i++) {
            Thread.sleep(250);
            messages = imMessages(assistantAccount, userAccount);
        }
        assertEquals(2, messages.size(), String.valueOf(messages));
        Map<?, ?> pushed = (Map<?, ?>) messages.get(0);
        assertEquals(userAccount, pushed.get("to"));
        // The first message is the answer pushed to the user.
        assertTrue(String.valueOf(pushed.get("body")).contains("the warehouse holds 42 pallets"));
        Map<?, ?> reply = (Map<?, ?>) messages.get(1);
        assertEquals(assistantAccount, reply.get("to"));
        // The second goes back to the assistant account and carries the contentId K1.
        assertTrue(String.valueOf(reply.get("body")).contains("K1"));
    }

    @Test
    void newConversationGreetingFollowsAKnowledgeAnswer() throws InterruptedException {
        String[] accounts = publishAnswer("done", Collections.emptyMap());
        String assistantAccount = accounts[0];
        String userAccount = accounts[1];
        Query pending = Query.query(Criteria.where("from").is(assistantAccount).and("to").is(userAccount));
        // Waits up to about 10 seconds for the pending new-conversation record that the knowledge
        // answer leaves.
        for (int i = 0; i < 40 && !messageMongoTemplate.exists(pending, NewConversation.class); i++) {
            Thread.sleep(250);
        }
        newConversationScheduled.newConversation();
        // Run within a day of the answer, the job sends nothing, so the session still holds the
        // answer and its reply.
        assertEquals(2, imMessages(assistantAccount, userAccount).size(), "no greeting within a day of the last answer");

        // Backdates the record by 25 hours (25 × 3600 × 1000 = 90,000,000 ms), past the one-day
        // mark.
        messageMongoTemplate.updateFirst(pending, Update.update("createTime", new Date(System.currentTimeMillis() - 25 * 3600 * 1000L)), NewConversation.class);
        newConversationScheduled.newConversation();
        String greeting = String.valueOf(imMessages(assistantAccount, userAccount));
        assertFalse(messageMongoTemplate.exists(pending, NewConversation.class));
        // The second run sends the greeting and removes the pending record.
        assertTrue(greeting.contains("开启新对话"), greeting);
    }

    @Test
    void loginRoutesByUserAgent() {
        HttpHeaders signedIn = new HttpHeaders();
        signedIn.add("digi-middleware-auth-user", token);
        // A one-time OAuth code is issued at the platform for the signed-in user.
        String code = (String) platform.postForObject(PLATFORM + "/api/iam/v2/identity/oauth/code", new HttpEntity<>(signedIn), Map.class).get("code");

        HttpHeaders pc = new HttpHeaders();
        pc.add("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)");
        ResponseEntity<String> routed = rest.exchange("/ania/router/routingDistribution?code=" + code + "&tenantId=" + tenantId + "&appId=ania",
                HttpMethod.GET, new HttpEntity<>(pc), String.class);
        // A desktop User-Agent gets a 302 to the front end, with the user's token and fixed
        // channelSource and sourceType parameters.
        assertEquals(302, routed.getStatusCodeValue());
        assertTrue(routed.getHeaders().getLocation().toString().startsWith("http://localhost:8034?token=" + token + "&channelSource=nana&sourceType=weCom"),
                String.valueOf(routed.getHeaders().getLocation()));

        HttpHeaders mobile = new HttpHeaders();
        mobile.add("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0) Mobile/15E148");
        ResponseEntity<String> ding = rest.exchange("/ania/dingrouter/routingDistribution?assistantCode=A1&tenantId=" + tenantId,
                HttpMethod.GET, new HttpEntity<>(mobile), String.class);
        String location = String.valueOf(ding.getHeaders().getLocation());
        // A mobile User-Agent on the ding router is sent to the DingTalk login page, with the
        // assistant code and tenant passed on.
        assertTrue(location.startsWith("http://localhost:8034/login/dingtalk-login?") && location.endsWith("assistantCode=A1&tenantId=" + tenantId), location);

        routed = rest.exchange("/ania/router/routingDistribution?code=" + code + "&tenantId=" + tenantId, HttpMethod.GET, new HttpEntity<>(pc), String.class);
        // Reusing the same code sends the user to the login error page with errorType 2.
        assertEquals("http://localhost:8034/login/login-error?errorType=2", String.valueOf(routed.getHeaders().getLocation()), "a code is used once");
    }
}

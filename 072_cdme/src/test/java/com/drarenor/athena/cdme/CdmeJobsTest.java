package com.drarenor.athena.cdme;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.DWModuleHostApplication;
import com.drarenor.athena.cdme.core.util.SecurityUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * cdme started as its users start it (the DW host of stubs/dap with its application.yml, test database cdme_test), called over
 * HTTP with a token of the IAM stand-in (stubs/platform, port 9999, also the schedule manager and MDC), RabbitMQ, Kafka and
 * Mosquitto of stubs/. ThemeMap (knowledgegraph)
 * and the execution engine are other programs not started here: an in-test HTTP server answers ThemeMap's rule, expired-rule
 * and licence-key queries (the tenant has no licence key: IAM's stand-in has no secret-key sign-in), records the sync results
 * reported to ThemeMap and the execution engine's execute calls. Report rules (sd_monitor_rule) come from ThemeMap's
 * cross-level sync of an existing rule, so the test inserts them (and the scan rule it moves, with its schedule).
 */
class CdmeJobsTest {

    private static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    private static final String DB = "jdbc:mariadb://localhost:3306/cdme_test";
    private static final String TENANT = "cdmeT" + System.currentTimeMillis() % 100000;
    private static final List<JSONObject> EXECUTIONS = new CopyOnWriteArrayList<>();
    private static final List<JSONObject> SYNC_RESULTS = new CopyOnWriteArrayList<>();
    private static final List<String> LICENCE_REQUESTS = new CopyOnWriteArrayList<>();
    private static String base;
    private static String token;

    @BeforeAll
    static void start() throws Exception {
        HttpServer standIn = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        answer(standIn, "/restful/service/knowledgegraph/MonitorRule/query", req -> cdcRule(req.getJSONObject("config").getString("ruleId")));
        answer(standIn, "/restful/service/knowledgegraph/app/licenseKey", CdmeJobsTest::licenseKey);
        answer(standIn, "/restful/service/knowledgegraph/monitorRuleConfig/ReceiveMonitorRuleSyncResult", req -> {
            SYNC_RESULTS.add(req.getJSONObject("syncResult"));
            return new JSONObject();
        });
        answer(standIn, "/restful/service/knowledgegraph/monitorRuleConfig/queryExpireRule",
                req -> JSON.parseObject("{\"ruleIds\":[\"rExpire\"]}"));
        answer(standIn, "/restful/service/ExecutionEngine/execute", req -> {
            EXECUTIONS.add(req);
            return new JSONObject();
        });
        standIn.start();
        String standInUrl = "http://localhost:" + standIn.getAddress().getPort();
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        sql("drop database if exists cdme_test");
        DWModuleHostApplication.main(new String[]{"--server.port=" + port,
                "--spring.datasource.url=" + DB + "?createDatabaseIfNotExist=true",
                "--cdme.themeMap.domain.url=" + standInUrl + "/restful", "--cdme.executionEngine.domain.url=" + standInUrl,
                "--cdme.domain.url=http://localhost:" + port + "/restful", "--spring.kafka.consumer.auto-offset-reset=earliest"});
        base = "http://localhost:" + port;
        token = JSON.parseObject(send("http://localhost:9999/api/iam/v2/identity/login", null, Map.of(),
                Map.of("tenantId", TENANT, "userId", "cdmeU", "passwordHash", "h", "identityType", "token"))).getString("token");
        assertNotNull(token);
        sql("insert into sd_monitor_rule (rule_id, tenant_id, product_name, category, action_type, action_id, monitor_rule, is_enable,"
                + " create_time) values ('rReport', '" + TENANT + "', 'P1', 'cdmeREPORT', 'ESP', 'act.report', '{}', 'Y', now()),"
                + " ('rExpire', '" + TENANT + "', 'P1', 'cdmeREPORT', 'ESP', 'act.expire', '{}', 'Y', now())");
    }

    /** ThemeMap's licence key of the tenant (none: blank), AES-encoded, when the request's key is MD5(tenantId + requestFrom + timestamp + md5 key) */
    private static String licenseKey(JSONObject req) {
        LICENCE_REQUESTS.add(req.getString("tenantId"));
        if (!SecurityUtil.getMd5Hex(req.getString("tenantId") + "cdme" + req.getString("timestamp") + "cdme").equals(req.getString("key"))) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("cdmeLicenseKey16".getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(new byte[0]));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject cdcRule(String ruleId) {
        return JSON.parseObject("{\"rule_id\":\"" + ruleId + "\",\"tenant_id\":\"" + TENANT + "\",\"product_name\":\"P1\",\"category\":\"" + ("rCross".equals(ruleId) ? "cdmeSCAN" : "CDC") + "\","
                + "\"action_type\":\"ESP\",\"action_id\":\"act." + ruleId + "\",\"standard_polling_rules\":[{\"schedule_type\":\"1\"}],"
                + "\"table_name\":\"t_" + ruleId + "\",\"change_type\":\"create\",\"change_fields\":[{\"name\":\"qty\"}],"
                + "\"filter_condition\":[{\"left\":\"status\",\"op\":\"EQUAL\",\"right\":\"open\"}],"
                + "\"action_params\":[{\"name\":\"qty\",\"value\":\"quantity\"}],\"start_time\":\"2026-01-01 00:00:00\"}");
    }

    private static void answer(HttpServer server, String path, Function<JSONObject, Object> response) {
        server.createContext(path, exchange -> {
            JSONObject request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Object answer = response.apply(request);
            byte[] out = JSON.toJSONString(answer == null ? Map.of("status", 400) : Map.of("status", 200, "response", answer)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
    }

    private static String sql(String statement) throws Exception {
        try (Connection c = DriverManager.getConnection(statement.startsWith("drop") ? "jdbc:mariadb://localhost:3306/" : DB, "athena", "athena");
             Statement s = c.createStatement()) {
            if (!s.execute(statement)) {
                return null;
            }
            ResultSet rs = s.getResultSet();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private static String send(String url, String tokenHeader, Map<String, String> headers, Object body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json").method(body == null ? "GET" : "POST",
                body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body instanceof String ? (String) body : JSON.toJSONString(body)));
        if (tokenHeader != null) {
            request.header("token", tokenHeader).header("routerKey", TENANT);
        }
        headers.forEach(request::header);
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    private static Object call(String path, Object body) throws Exception {
        JSONObject res = JSON.parseObject(send(base + "/restful/standard/cdme/" + path, token, Map.of(), body));
        assertEquals(200, res.getIntValue("status"), res.toJSONString());
        return res.get("response");
    }

    private static Map<String, Object> ruleKey(String ruleId) {
        return Map.of("ruleId", ruleId, "tenantId", TENANT, "eocMap", Map.of());
    }

    /** J1: a report rule executes the reported change objects through the execution engine. */
    @Test
    void j1DetectReport() throws Exception {
        EXECUTIONS.clear();
        assertEquals("SUCCESS", call("detect/report", Map.of("ruleId", "rReport", "tenantId", TENANT, "eocMap", Map.of(),
                "changeObjects", List.of(Map.of("doc_no", "A1")))));
        assertEquals(1, EXECUTIONS.size());
        assertEquals("act.report", EXECUTIONS.get(0).getString("actionId"));
        assertTrue(EXECUTIONS.get(0).toJSONString().contains("A1"), EXECUTIONS.get(0).toJSONString());
    }

    /** J2: CREATED stores ThemeMap's CDC rule, DISABLED turns it off, MODIFIED takes ThemeMap's rule again keeping its state, DELETED
     * removes it; a second CREATED is refused. */
    @Test
    void j2RuleSync() throws Exception {
        Map<String, Object> created = Map.of("ruleId", "rSync", "tenantId", TENANT, "changeType", "CREATED", "eocMap", Map.of());
        assertEquals("SUCCESS", call("rule/sync", created));
        assertEquals("t_rSync", sql("select table_name from sd_monitor_rule_cdc where rule_id = 'rSync'"));
        assertEquals("参数对应的侦测规则信息已存在", call("rule/sync", created));
        assertEquals("SUCCESS", call("rule/sync", Map.of("ruleId", "rSync", "tenantId", TENANT, "changeType", "DISABLED", "eocMap", Map.of())));
        assertEquals("DISABLED", sql("select valid from sd_monitor_rule_cdc where rule_id = 'rSync'"));
        assertEquals("SUCCESS", call("rule/sync", Map.of("ruleId", "rSync", "tenantId", TENANT, "changeType", "MODIFIED", "eocMap", Map.of())));
        assertEquals("1:DISABLED", sql("select concat(count(*), ':', max(valid)) from sd_monitor_rule_cdc where rule_id = 'rSync'"));
        assertEquals("SUCCESS", call("rule/sync", Map.of("ruleId", "rSync", "tenantId", TENANT, "changeType", "DELETED", "eocMap", Map.of())));
        assertEquals("0", sql("select count(*) from sd_monitor_rule_cdc where rule_id = 'rSync'"));
    }

    /** J2 by message (and J9 with a tenant without licence key): ThemeMap's CREATED message on MonitorRuleConfigCDC stores the rule and
     * reports the sync result of its transaction back. */
    @Test
    void j2RuleSyncMessage() throws Exception {
        CachingConnectionFactory factory = new CachingConnectionFactory("localhost", 5672);
        try {
            new RabbitTemplate(factory).send("themeMap", "MonitorRuleConfigCDC", new Message(("{\"tenantId\":\"" + TENANT
                    + "\",\"ruleId\":\"rMq\",\"changeType\":\"CREATED\",\"eocMap\":{},\"transactionId\":\"tx1\"}").getBytes(StandardCharsets.UTF_8)));
        } finally {
            factory.destroy();
        }
        for (int i = 0; i < 50 && SYNC_RESULTS.isEmpty(); i++) {
            Thread.sleep(200);
        }
        assertEquals("t_rMq", sql("select table_name from sd_monitor_rule_cdc where rule_id = 'rMq'"));
        assertEquals("tx1", SYNC_RESULTS.get(0).getString("transactionId"));
        assertEquals("success", SYNC_RESULTS.get(0).getString("result"));
    }

    private static JSONObject schedule(String jobId) throws Exception {
        return JSON.parseObject(send("http://localhost:9999/restful/service/scheduleManager/schedule/get", null, Map.of(),
                Map.of("ruleId", jobId))).getJSONObject("response");
    }

    /** J2 cross level: a tenant-level target is refused and the stopped schedule restored; a tenant-level scan rule moved to
     * companies c1 and c2 gets one rule and running schedule each, and its old schedule is deleted. */
    @Test
    void j2CrossLevelSync() throws Exception {
        String oldJob = "trg" + TENANT;
        sql("insert into sd_monitor_rule (rule_id, tenant_id, product_name, category, action_id, trigger_id, monitor_rule, is_enable,"
                + " create_time) values ('rCross', '" + TENANT + "', 'P1', 'cdmeSCAN', 'act.rCross', '" + oldJob + "', '{}', 'Y', now())");
        sql("insert into sd_monitor_trigger (id, rule_id, tenant_id, trigger_param, create_time) values ('" + oldJob + "', 'rCross', '"
                + TENANT + "', '[{\"schedule_type\":\"1\"}]', now())");
        send("http://localhost:9999/restful/service/scheduleManager/schedule/create", null, Map.of(),
                Map.of("tenantId", TENANT, "ruleList", List.of(Map.of("ruleId", oldJob, "enableStatus", "Y"))));
        JSONObject refused = JSON.parseObject(send(base + "/restful/standard/cdme/rule/cross/sync", token, Map.of(),
                Map.of("ruleId", "rCross", "tenantId", TENANT, "eocMap", Map.of(), "newEocList", List.of(Map.of()))));
        assertEquals("P.ME.200.0024", refused.getString("errorCode"), refused.toJSONString());
        assertEquals("Y", schedule(oldJob).getString("enableStatus"));
        assertEquals("SUCCESS", call("rule/cross/sync", Map.of("ruleId", "rCross", "tenantId", TENANT, "eocMap", Map.of(),
                "newEocList", List.of(Map.of("eocCompanyId", "c1"), Map.of("eocCompanyId", "c2")))));
        assertEquals("c1,c2", sql("select group_concat(eoc_company_id order by eoc_company_id) from sd_monitor_rule where rule_id = 'rCross'"));
        JSONObject created = schedule(sql("select trigger_id from sd_monitor_rule where rule_id = 'rCross' and eoc_company_id = 'c2'"));
        assertEquals("Y:" + TENANT, created.getString("enableStatus") + ":" + created.getString("tenantId"));
        assertNull(schedule(oldJob));
    }

    /** J3: the rules are listed, one is read back with its status; the cached CDC rules of a table are read and cleaned with the ops secure. */
    @Test
    void j3RuleQueryAndCache() throws Exception {
        JSONArray rules = (JSONArray) call("rule/queryAll", null);
        assertTrue(rules.stream().anyMatch(r -> "rReport".equals(((JSONObject) r).getString("ruleId"))), rules.toJSONString());
        JSONObject rule = (JSONObject) call("ops/rule/get", ruleKey("rReport"));
        assertEquals(true, rule.getBoolean("status"), rule.toJSONString());
        assertEquals("SUCCESS", call("rule/sync", Map.of("ruleId", "rCdc3", "tenantId", TENANT, "changeType", "CREATED", "eocMap", Map.of())));
        Map<String, Object> cache = Map.of("key", "cdme-cdc:" + TENANT + "::t_rCdc3:create", "secure", SecurityUtil.getMd5Hex("RedisOperationService" + "cdme"));
        assertTrue(String.valueOf(service("OptRedisService/readRuleCache", cache)).contains("rCdc3"));
        assertEquals("success", service("OptRedisService/cleanRuleCache", cache));
        assertTrue(String.valueOf(service("OptRedisService/readRuleCache", cache)).contains("not found"));
        assertEquals("无权限操作redis", service("OptRedisService/readRuleCache", Map.of("key", "k", "secure", "wrong")));
    }

    private static Object service(String path, Object body) throws Exception {
        JSONObject res = JSON.parseObject(send(base + "/restful/service/cdme/" + path, token, Map.of(), body));
        assertEquals(200, res.getIntValue("status"), res.toJSONString());
        return res.get("response");
    }

    /** Error paths of the jobs: an unknown change type is refused, a report on a rule never synced names the rule error, an EAI call
     * for another service is refused. */
    @Test
    void refusals() throws Exception {
        assertEquals("规则排程同步处理失败", call("rule/sync", Map.of("ruleId", "rX", "tenantId", TENANT, "changeType", "RENAMED", "eocMap", Map.of())));
        JSONObject report = JSON.parseObject(send(base + "/restful/standard/cdme/detect/report", token, Map.of(),
                Map.of("ruleId", "rNone", "tenantId", TENANT, "eocMap", Map.of(), "changeObjects", List.of())));
        assertEquals("P.ME.200.0004", report.getString("errorCode"), report.toJSONString());
        String digiService = "{\"prod\":\"cdme\",\"id\":\"Other\",\"tenant_id\":\"" + TENANT + "\"}";
        String eai = send(base + "/restful/eai/data.change.process", token, Map.of("digi-service", digiService), "{}");
        assertTrue(eai.contains("-1") && eai.contains("与注册不一致"), eai);
    }

    private static String cdcMessage(String table, String status, long qty) {
        return "{\"op\":\"c\",\"source\":{\"db\":\"erp\",\"table\":\"" + table + "\"},\"after\":{\"tenant_id\":\"" + TENANT
                + "\",\"qty\":" + qty + ",\"status\":\"" + status + "\"}}";
    }

    private static JSONObject awaitExecution(String actionId) throws Exception {
        for (int i = 0; i < 50; i++) {
            for (JSONObject execution : EXECUTIONS) {
                if (actionId.equals(execution.getString("actionId"))) {
                    return execution;
                }
            }
            Thread.sleep(200);
        }
        return null;
    }

    /** J6 (and J9 with a tenant without licence key): a captured change of a table with a CDC rule runs the rule's action on its
     * mapped fields; a change its filter condition leaves out runs nothing. */
    @Test
    void j6CdcMessage() throws Exception {
        assertEquals("SUCCESS", call("rule/sync", Map.of("ruleId", "rCdc6", "tenantId", TENANT, "changeType", "CREATED", "eocMap", Map.of())));
        CachingConnectionFactory factory = new CachingConnectionFactory("localhost", 5672);
        try {
            RabbitTemplate rabbit = new RabbitTemplate(factory);
            rabbit.send("exchange_cdc", "routingKey.cdc.executeMonitor", new Message(cdcMessage("t_rCdc6", "closed", 3).getBytes(StandardCharsets.UTF_8)));
            rabbit.send("exchange_cdc", "routingKey.cdc.executeMonitor", new Message(cdcMessage("t_rCdc6", "open", 5).getBytes(StandardCharsets.UTF_8)));
        } finally {
            factory.destroy();
        }
        JSONObject execution = awaitExecution("act.rCdc6");
        assertNotNull(execution);
        assertEquals("[{\"quantity\":5}]", execution.getJSONArray("paras").toJSONString());
        assertEquals(1, EXECUTIONS.stream().filter(e -> "act.rCdc6".equals(e.getString("actionId"))).count());
    }

    /** J6 by Kafka: changes captured on BM_PISC_CDC and BM_BMSC_CDC go into their tenant's context, which asks ThemeMap for the
     * tenant's licence key (J9); without one the tenant gets no token, cdme's own router refuses the delivery and no action runs.
     * A change naming no tenant is dropped before that. */
    @Test
    void j6CdcKafka() throws Exception {
        assertEquals("SUCCESS", call("rule/sync", Map.of("ruleId", "rCdcK", "tenantId", TENANT, "changeType", "CREATED", "eocMap", Map.of())));
        LICENCE_REQUESTS.clear();
        try (KafkaProducer<String, String> kafka = new KafkaProducer<>(Map.of("bootstrap.servers", "localhost:9092"),
                new StringSerializer(), new StringSerializer())) {
            kafka.send(new ProducerRecord<>("BM_PISC_CDC", cdcMessage("t_rCdcK", "open", 9).replace("\"tenant_id\":\"" + TENANT + "\",", "")));
            kafka.send(new ProducerRecord<>("BM_PISC_CDC", cdcMessage("t_rCdcK", "open", 7)));
            kafka.send(new ProducerRecord<>("BM_BMSC_CDC", cdcMessage("t_rCdcK", "open", 8)));
        }
        for (int i = 0; i < 150 && LICENCE_REQUESTS.stream().filter(TENANT::equals).count() < 2; i++) {
            Thread.sleep(200);
        }
        assertEquals(2, LICENCE_REQUESTS.stream().filter(TENANT::equals).count(), LICENCE_REQUESTS.toString());
        assertNull(awaitExecution("act.rCdcK"));
    }

    /** J4: a change delivered over HTTP is routed to the CDC queue and detected there. */
    @Test
    void j4RouteDeliver() throws Exception {
        assertEquals("SUCCESS", call("rule/sync", Map.of("ruleId", "rCdc4", "tenantId", TENANT, "changeType", "CREATED", "eocMap", Map.of())));
        call("route/deliver", Map.of("tenantId", TENANT, "queueMsg", cdcMessage("t_rCdc4", "open", 4)));
        JSONObject execution = awaitExecution("act.rCdc4");
        assertNotNull(execution);
        assertEquals("[{\"quantity\":4}]", execution.getJSONArray("paras").toJSONString());
    }

    /** J7: the EAI service data.change.process runs a rule on the change objects of the request. */
    @Test
    void j7OpenApiDataChange() throws Exception {
        EXECUTIONS.clear();
        String body = "{\"std_data\":{\"parameter\":{\"request_objects\":[{\"rule_id\":\"rReport\",\"change_objects\":[{\"doc_no\":\"B7\"}]}]}}}";
        String digiService = "{\"prod\":\"cdme\",\"id\":\"MonitorEngine\",\"tenant_id\":\"" + TENANT + "\",\"name\":\"data.change.process\"}";
        String res = send(base + "/restful/eai/data.change.process", token, Map.of("digi-service", digiService), body);
        assertTrue(res.contains("\"0\""), res);
        assertEquals(1, EXECUTIONS.size());
        assertTrue(EXECUTIONS.get(0).toJSONString().contains("B7"));
    }

    /** J8: an expire event of the app deletes the tenant's rules that ThemeMap names and records the operation. */
    @Test
    void j8AppExpire() throws Exception {
        CachingConnectionFactory factory = new CachingConnectionFactory("localhost", 5672);
        try {
            new RabbitTemplate(factory).convertAndSend("appExpireChange", "",
                    JSON.toJSONString(Map.of("tenantId", TENANT, "appCode", "APP1", "eventType", "expire")));
        } finally {
            factory.destroy();
        }
        for (int i = 0; i < 50 && !"0".equals(sql("select count(*) from sd_monitor_rule where rule_id = 'rExpire'")); i++) {
            Thread.sleep(200);
        }
        assertEquals("0", sql("select count(*) from sd_monitor_rule where rule_id = 'rExpire'"));
        assertEquals("1", sql("select count(*) from sd_monitor_rule where rule_id = 'rReport'"));
    }

    /** J5: a broker row of sd_mqtt_server_config is connected for its business source; a topic is subscribed and the client disconnected. */
    @Test
    void j5Mqtt() throws Exception {
        sql("insert into sd_mqtt_server_config (business_sources, zone, server_host, client_id, ops) values"
                + " ('srcT', 'z1', 'tcp://localhost:1883', 'cdme-test-" + System.nanoTime() + "', 1)");
        call("init/businessSource", "srcT");
        Map<String, Object> source = Map.of("tenantId", TENANT, "source", "srcT", "topic", "cdme/test");
        assertEquals("订阅成功", call("opt/mqtt/sub", source));
        assertEquals("MQTT断开成功", call("opt/mqtt/disconn", source));
    }

    /** J10: the start hook answers the configured page size. */
    @Test
    void j10ApplicationMain() throws Exception {
        JSONObject res = JSON.parseObject(send(base + "/restful/service/cdme/MonitorEngineApplication/applicationMain", null, Map.of(), "{}"));
        assertEquals(500, res.getIntValue("response"), res.toJSONString());
    }
}

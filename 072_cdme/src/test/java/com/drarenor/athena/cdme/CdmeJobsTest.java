package com.drarenor.athena.cdme;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.DWModuleHostApplication;
import com.drarenor.athena.cdme.core.util.SecurityUtil;
import com.drarenor.athena.knowledgegraph.KnowledgeGraphJar;
import com.drarenor.athena.knowledgegraph.ProgramJar;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.neo4j.driver.AuthTokens;
import org.neo4j.driver.Driver;
import org.neo4j.driver.GraphDatabase;
import org.junit.jupiter.api.Test;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * cdme started as its users start it (the DW host of stubs/dap with its application.yml, test database cdme_test), called over
 * HTTP with a token of the IAM stand-in (stubs/platform, port 9999, also the schedule manager and MDC), RabbitMQ, Kafka and
 * Mosquitto of stubs/. ThemeMap is knowledgegraph and the execution engine is executionengine, both started from their built
 * jars and named to cdme by its settings cdme.themeMap.domain.url and cdme.executionEngine.domain.url. The monitor rules and the
 * formula actions they run are published in knowledgegraph's stores (Neo4j, Mongo) as its own tests seed them, the tenant's rule
 * configs saved through its monitorRuleConfig path; an action run is read from the engine's log. The tenant has no licence key
 * (IAM's stand-in holds none). Report rules (sd_monitor_rule) come from ThemeMap's cross-level sync of an existing rule, so the
 * test inserts them (and the scan rule it moves, with its schedule).
 */
class CdmeJobsTest {

    private static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    private static final String DB = "jdbc:mariadb://localhost:3306/cdme_test";
    private static final String TENANT = "cdmeT" + System.currentTimeMillis() % 100000;
    /** a tenant knowledgegraph never signs in for: cdme and knowledgegraph sign in a tenant's integration account with other password hashes */
    private static final String EXPIRING = TENANT + "x";
    private static final Path ENGINE_LOG = Path.of("target/executionengine-cdme.log");
    private static final AtomicInteger FILTER_RULES = new AtomicInteger();
    private static KnowledgeGraphJar kg;
    private static ProgramJar engine;
    private static String base;
    private static String token;

    /** what cdme logs while the tests run */
    private static final ListAppender<ILoggingEvent> LOG = new ListAppender<>();

    @BeforeAll
    static void start() throws Exception {
        kg = new KnowledgeGraphJar("knowledgegraph-cdme.log");
        engine = new ProgramJar("081_executionengine/target/executionengine-1.0.0-SNAPSHOT-exec.jar", ENGINE_LOG.getFileName().toString(),
                "--themeMap.domain.url=" + kg.domain + "/restful").ready("/restful/service/ExecutionEngine/execute");
        int port = ProgramJar.freePort();
        sql("drop database if exists cdme_test");
        DWModuleHostApplication.main(new String[]{"--server.port=" + port,
                "--spring.datasource.url=" + DB + "?createDatabaseIfNotExist=true",
                "--cdme.themeMap.domain.url=" + kg.domain + "/restful", "--cdme.executionEngine.domain.url=" + engine.domain,
                "--cdme.domain.url=http://localhost:" + port + "/restful", "--spring.kafka.consumer.auto-offset-reset=earliest"});
        base = "http://localhost:" + port;
        LOG.start();
        ((Logger) LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME)).addAppender(LOG);
        token = JSON.parseObject(send("http://localhost:9999/api/iam/v2/identity/login", null, Map.of(),
                Map.of("tenantId", TENANT, "userId", "cdmeU", "passwordHash", "h", "identityType", "token"))).getString("token");
        assertNotNull(token);
        formulaAction(act("Report"), "qty", "qty * 2");
        sql("insert into sd_monitor_rule (rule_id, tenant_id, product_name, category, action_type, action_id, monitor_rule, is_enable,"
                + " create_time) values ('rReport', '" + TENANT + "', 'P1', 'cdmeREPORT', 'ESP', '" + act("Report") + "', '{}', 'Y', now()),"
                + " ('rExpire', '" + EXPIRING + "', 'P1', 'cdmeREPORT', 'ESP', 'act.expire', '{}', 'Y', now())");
    }

    @AfterAll
    static void stop() {
        engine.stop();
        kg.stop();
    }

    private static String act(String name) {
        return "act" + TENANT + name;
    }

    private static void graph(String cypher, Map<String, Object> params) {
        try (Driver driver = GraphDatabase.driver("bolt://localhost:7687", AuthTokens.basic("neo4j", "neo4j"))) {
            driver.session().run(cypher, params).consume();
        }
    }

    /** a published formula action of knowledgegraph on one input field, run once per row (split) */
    private static void formulaAction(String actionId, String field, String expression) {
        graph("CREATE (:Action:FormulaAction {actionId:$a, expression:$e, target:'r', split:true, version:'2.0', tenantId:'SYSTEM', request_parameters:$p,"
                + " response_object:'{\"data_name\":\"r\",\"data_type\":\"numeric\"}'})",
                Map.of("a", actionId, "e", expression, "p", "[{\"data_name\":\"" + field + "\",\"data_type\":\"numeric\"}]"));
    }

    /**
     * knowledgegraph's CDC monitor rule TENANT+name (table t_<rule>, created rows with status open, qty mapped to quantity, its
     * formula action act<rule> times ten) with the product's config, and the tenant's config saved through knowledgegraph, which
     * announces it on RabbitMQ unless sendWay is HTTP; answers the rule's id
     */
    private static String cdcRule(String name, String sendWay) throws Exception {
        String ruleId = TENANT + name;
        formulaAction(act(name), "quantity", "quantity * 10");
        graph("CREATE (:MonitorRule {code:$c, name:$c, type:'CREATED', category:'CDC', actionCommonId:$a, isContinue:false,"
                + " standardPollingRule:'{\"schedule_type\":\"1\"}', version:'2.0', tenantId:'SYSTEM'})", Map.of("c", ruleId, "a", act(name)));
        try (MongoClient mongo = MongoClients.create("mongodb://localhost:27017")) {
            mongo.getDatabase("knowledgegraphSystem").getCollection("monitorRuleProductConfig").insertOne(Document.parse("{monitorRuleId:'" + ruleId
                    + "',productName:'P1',version:'2.0',tenantId:'SYSTEM',entityMapping:{table:'t_" + ruleId + "'},table_name:'t_" + ruleId
                    + "',change_type:'create',change_fields:[{name:'qty'}],filter_condition:[{left:'status',op:'EQUAL',right:'open',rightValueType:'STRING'}],"
                    + "actionParams:[{name:'qty',type:'COLUMN',value:'quantity'}],start_time:'2026-01-01 00:00:00'}"));
        }
        tenantConfig(ruleId, sendWay, Map.of());
        return ruleId;
    }

    private static void tenantConfig(String ruleId, String sendWay, Map<String, Object> eocMap) throws Exception {
        Map<String, Object> config = new HashMap<>(Map.of("tenantId", TENANT, "monitorRuleId", ruleId, "status", 1, "productName", "P1", "sendWay", sendWay));
        if (!eocMap.isEmpty()) {
            config.put("eocMap", eocMap);
        }
        JSONObject saved = JSON.parseObject(send(kg.base + "knowledgegraph/monitorRuleConfig", token, Map.of(), config));
        assertEquals(200, saved.getIntValue("status"), saved.toJSONString());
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

    /** A report rule hands the reported change objects to the execution engine as the rows of the rule's action, which runs. */
    @Test
    void detectReport() throws Exception {
        assertEquals("SUCCESS", call("detect/report", Map.of("ruleId", "rReport", "tenantId", TENANT, "eocMap", Map.of(),
                "changeObjects", List.of(Map.of("qty", 11), Map.of("qty", 12)))));
        assertEquals(1, executed(act("Report"), "paras=[{qty=11}, {qty=12}]").size());
    }

    /** DEA: the rule's SQL goes through ESP (the SDK pointed at ESP and MDC at start) to the product system registered at MDC, which
     * answers the change objects and their meta info it keeps. */
    @Test
    void deaData() throws Exception {
        send("http://localhost:9999/restful/standard/mdc/TenantProductOperationList/Update", null, Map.of(), Map.of("tenant_id", TENANT, "prod_name", "P1", "uid", "p1-" + TENANT));
        send("http://localhost:9999/restful/standard/mdc/StdApiMetadata/Update", null, Map.of(), Map.of("api_data", List.of(
                Map.of("api_name", "data.change.sql.create", "tenant_id", TENANT, "provider", "P1"), Map.of("api_name", "data.change.sql.get", "tenant_id", TENANT, "provider", "P1"))));
        send("http://localhost:9999/CROSS/RESTful", null, Map.of("digi-service", "{\"prod\":\"P1\",\"name\":\"data.change.sql.create\",\"tenant_id\":\"" + TENANT + "\"}"),
                Map.of("std_data", Map.of("parameter", Map.of("response_objects", List.of(Map.of("change_objects", List.of(Map.of("qty", 3)),
                        "meta_info", List.of(Map.of("name", "qty", "type", "numeric"))))))));
        JSONObject data = (JSONObject) call("dea/data", Map.of("tenantId", TENANT, "productName", "P1", "rule", "{\"script\":\"select qty from t\"}"));
        assertEquals(JSON.parseArray("[{\"qty\":3}]"), data.getJSONArray("changeObjects"), data.toJSONString());
        assertEquals("numeric", data.getJSONArray("metaInfo").getJSONObject(0).getString("type"));
    }

    /** CREATED stores ThemeMap's CDC rule, DISABLED turns it off, MODIFIED takes ThemeMap's rule again keeping its state, DELETED
     * removes it; a second CREATED is refused. */
    @Test
    void ruleSync() throws Exception {
        String rule = cdcRule("Sync", "HTTP");
        Map<String, Object> created = Map.of("ruleId", rule, "tenantId", TENANT, "changeType", "CREATED", "eocMap", Map.of());
        assertEquals("SUCCESS", call("rule/sync", created));
        assertEquals("t_" + rule, sql("select table_name from sd_monitor_rule_cdc where rule_id = '" + rule + "'"));
        assertEquals("参数对应的侦测规则信息已存在", call("rule/sync", created));
        assertEquals("SUCCESS", call("rule/sync", Map.of("ruleId", rule, "tenantId", TENANT, "changeType", "DISABLED", "eocMap", Map.of())));
        assertEquals("DISABLED", sql("select valid from sd_monitor_rule_cdc where rule_id = '" + rule + "'"));
        assertEquals("SUCCESS", call("rule/sync", Map.of("ruleId", rule, "tenantId", TENANT, "changeType", "MODIFIED", "eocMap", Map.of())));
        assertEquals("1:DISABLED", sql("select concat(count(*), ':', max(valid)) from sd_monitor_rule_cdc where rule_id = '" + rule + "'"));
        assertEquals("SUCCESS", call("rule/sync", Map.of("ruleId", rule, "tenantId", TENANT, "changeType", "DELETED", "eocMap", Map.of())));
        assertEquals("0", sql("select count(*) from sd_monitor_rule_cdc where rule_id = '" + rule + "'"));
    }

    private static JSONObject schedule(String jobId) throws Exception {
        return JSON.parseObject(send("http://localhost:9999/restful/service/scheduleManager/schedule/get", null, Map.of(),
                Map.of("ruleId", jobId))).getJSONObject("response");
    }

    /** Cross level: a tenant-level target is refused and the stopped schedule restored; a tenant-level scan rule moved to
     * companies c1 and c2 gets one rule and running schedule each, and its old schedule is deleted. */
    @Test
    void crossLevelSync() throws Exception {
        String oldJob = "trg" + TENANT, rule = TENANT + "Cross";
        graph("CREATE (:MonitorRule {code:$c, name:$c, type:'CUSTOM', category:'SCAN', actionCommonId:$a, isContinue:false, returnFields:'qty',"
                + " standardPollingRule:'{\"schedule_type\":\"1\"}', version:'2.0', tenantId:'SYSTEM'})", Map.of("c", rule, "a", act("Cross")));
        try (MongoClient mongo = MongoClients.create("mongodb://localhost:27017")) {
            mongo.getDatabase("knowledgegraphSystem").getCollection("monitorRuleProductConfig").insertOne(Document.parse("{monitorRuleId:'" + rule
                    + "',productName:'P1',version:'2.0',tenantId:'SYSTEM',eocLevel:'company',entityMapping:{table:'t_" + rule + "'},fieldMappings:[{field:'qty',column:'qty'}]}"));
        }
        tenantConfig(rule, "HTTP", Map.of("eocCompanyId", "c1"));
        tenantConfig(rule, "HTTP", Map.of("eocCompanyId", "c2"));
        sql("insert into sd_monitor_rule (rule_id, tenant_id, product_name, category, action_id, trigger_id, monitor_rule, is_enable,"
                + " create_time) values ('" + rule + "', '" + TENANT + "', 'P1', 'cdmeSCAN', '" + act("Cross") + "', '" + oldJob + "', '{}', 'Y', now())");
        sql("insert into sd_monitor_trigger (id, rule_id, tenant_id, trigger_param, create_time) values ('" + oldJob + "', '" + rule + "', '"
                + TENANT + "', '[{\"schedule_type\":\"1\"}]', now())");
        send("http://localhost:9999/restful/service/scheduleManager/schedule/create", null, Map.of(),
                Map.of("tenantId", TENANT, "ruleList", List.of(Map.of("ruleId", oldJob, "enableStatus", "Y"))));
        JSONObject refused = JSON.parseObject(send(base + "/restful/standard/cdme/rule/cross/sync", token, Map.of(),
                Map.of("ruleId", rule, "tenantId", TENANT, "eocMap", Map.of(), "newEocList", List.of(Map.of()))));
        assertEquals("P.ME.200.0024", refused.getString("errorCode"), refused.toJSONString());
        assertEquals("Y", schedule(oldJob).getString("enableStatus"));
        assertEquals("SUCCESS", call("rule/cross/sync", Map.of("ruleId", rule, "tenantId", TENANT, "eocMap", Map.of(),
                "newEocList", List.of(Map.of("eocCompanyId", "c1"), Map.of("eocCompanyId", "c2")))));
        assertEquals("c1,c2", sql("select group_concat(eoc_company_id order by eoc_company_id) from sd_monitor_rule where rule_id = '" + rule + "'"));
        JSONObject created = schedule(sql("select trigger_id from sd_monitor_rule where rule_id = '" + rule + "' and eoc_company_id = 'c2'"));
        assertEquals("Y:" + TENANT, created.getString("enableStatus") + ":" + created.getString("tenantId"));
        assertNull(schedule(oldJob));
    }

    /** The rules are listed, one is read back with its status and rule; the cached CDC rules of a table are read and cleaned with the ops secure. */
    @Test
    void ruleQueryAndCache() throws Exception {
        JSONArray rules = (JSONArray) call("rule/queryAll", null);
        assertTrue(rules.stream().anyMatch(r -> "rReport".equals(((JSONObject) r).getString("ruleId"))), rules.toJSONString());
        JSONObject rule = (JSONObject) call("ops/rule/get", ruleKey("rReport"));
        assertEquals(true, rule.getBoolean("status"), rule.toJSONString());
        assertEquals("rReport", rule.getJSONObject("monitorRule").getString("ruleId"), rule.toJSONString());
        String cdc = cdcRule("Cdc3", "HTTP");
        assertEquals("SUCCESS", call("rule/sync", Map.of("ruleId", cdc, "tenantId", TENANT, "changeType", "CREATED", "eocMap", Map.of())));
        Map<String, Object> cache = Map.of("key", "cdme-cdc:" + TENANT + "::t_" + cdc + ":create", "secure", SecurityUtil.getMd5Hex("RedisOperationService" + "cdme"));
        assertTrue(String.valueOf(service("OptRedisService/readRuleCache", cache)).contains(cdc));
        assertEquals("success", service("OptRedisService/cleanRuleCache", cache));
        assertTrue(String.valueOf(service("OptRedisService/readRuleCache", cache)).contains("not found"));
        assertEquals("无权限操作redis", service("OptRedisService/readRuleCache", Map.of("key", "k", "secure", "wrong")));
    }

    private static Object service(String path, Object body) throws Exception {
        JSONObject res = JSON.parseObject(send(base + "/restful/service/cdme/" + path, token, Map.of(), body));
        assertEquals(200, res.getIntValue("status"), res.toJSONString());
        return res.get("response");
    }

    /** A project dispatched to scdispatcher with async completion for the tenant and company c1 is running for existActiveProject; another is not. */
    @Test
    void existActiveProject() throws Exception {
        String project = "sc" + TENANT;
        send("http://localhost:9999/restful/standard/scdispatcher/template/publish", token, Map.of(), Map.of("dsl", Map.of("id", project)));
        send("http://localhost:9999/restful/service/scdispatcher/execution/dispatch", token, Map.of(), Map.of("serviceComposerId", project,
                "asyncComplete", true, "tenantId", TENANT, "eocMap", Map.of("eoc_company_id", "c1")));
        for (String code : List.of(project, project + "x")) {
            JSONObject vo = (JSONObject) service("MonitorValidationService/existActiveProject", Map.of("headers", Map.of("routerKey", TENANT),
                    "requestBody", JSON.toJSONString(Map.of("projectCode", code, "eocMap", Map.of("eocCompanyId", "c1")))));
            assertEquals(code.equals(project), vo.getBooleanValue("existActiveProject"), code);
        }
    }

    /** Ops: IAM marks the tenant no test tenant, so its monitor info is refused without the ops secure and listed with it. */
    @Test
    void monitorInfo() throws Exception {
        Map<String, Object> query = new HashMap<>(Map.of("tenantId", TENANT, "eocMap", Map.of(), "secure", "wrong"));
        JSONObject refused = JSON.parseObject(send(base + "/restful/service/cdme/MonitorOpsService/monitorInfo", token, Map.of(), query));
        assertEquals("P.ME.200.0035", refused.getString("errorCode"), refused.toJSONString());
        query.put("secure", SecurityUtil.getMd5Hex("MonitorOpsService" + "cdme"));
        JSONArray rules = (JSONArray) service("MonitorOpsService/monitorInfo", query);
        assertTrue(rules.stream().anyMatch(r -> "rReport".equals(((JSONObject) r).getString("ruleId"))), rules.toJSONString());
    }

    /** Error paths: an unknown change type is refused, a report on a rule never synced names the rule error, an EAI call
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

    /** the engine's log lines of the requests it took for actionId with value in their rows (waiting up to ten seconds for one) */
    private static List<String> executed(String actionId, String value) throws Exception {
        List<String> lines = List.of();
        for (int i = 0; i < 50 && lines.isEmpty(); i++) {
            Thread.sleep(200);
            lines = Files.readAllLines(ENGINE_LOG, StandardCharsets.ISO_8859_1).stream()
                    .filter(line -> line.contains("actionId=" + actionId + ",") && line.contains(value)).collect(Collectors.toList());
        }
        return lines;
    }

    /**
     * A tenant without licence key (knowledgegraph answers none while IAM holds none) gets no
     * context for the work cdme takes from its queues: the rule knowledgegraph announces on MonitorRuleConfigCDC is not stored, and
     * changes of a synced CDC rule's table captured on queue_cdc (also routed there over HTTP), BM_PISC_CDC and BM_BMSC_CDC run no action.
     */
    @Test
    void tenantWithoutLicenceKeyGetsNoQueuedWorkDone() throws Exception {
        String announced = cdcRule("Mq", "MQ"), rule = cdcRule("Cdc", "HTTP");
        assertEquals("SUCCESS", call("rule/sync", Map.of("ruleId", rule, "tenantId", TENANT, "changeType", "CREATED", "eocMap", Map.of())));
        CachingConnectionFactory factory = new CachingConnectionFactory("localhost", 5672);
        try {
            new RabbitTemplate(factory).send("exchange_cdc", "routingKey.cdc.executeMonitor", new Message(cdcMessage("t_" + rule, "open", 5).getBytes(StandardCharsets.UTF_8)));
        } finally {
            factory.destroy();
        }
        call("route/deliver", Map.of("tenantId", TENANT, "queueMsg", cdcMessage("t_" + rule, "open", 4)));
        try (KafkaProducer<String, String> kafka = new KafkaProducer<>(Map.of("bootstrap.servers", "localhost:9092"),
                new StringSerializer(), new StringSerializer())) {
            kafka.send(new ProducerRecord<>("BM_PISC_CDC", cdcMessage("t_" + rule, "open", 7)));
            kafka.send(new ProducerRecord<>("BM_BMSC_CDC", cdcMessage("t_" + rule, "open", 8)));
        }
        assertEquals(List.of(), executed(act("Cdc"), ""));
        assertNull(sql("select table_name from sd_monitor_rule_cdc where rule_id = '" + announced + "'"));
        assertTrue(logged("侦测调用ThemeMap获取LicenseKey为空"), "refused at the licence check");
    }

    /** whether cdme logged a message containing text (waiting up to ten seconds for one) */
    private static boolean logged(String text) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            synchronized (LOG) {
                if (List.copyOf(LOG.list).stream().anyMatch(e -> e.getFormattedMessage().contains(text))) {
                    return true;
                }
            }
            Thread.sleep(200);
        }
        return false;
    }

    /**
     * whether a created row (qty, status) of the table of a new rule of the category with these conditions (MQTT: condition
     * groups) passes them, as cdme logs it on taking the row from route/deliver
     */
    private static boolean passes(String category, String conditions, long qty, String status) throws Exception {
        String rule = TENANT + "F" + FILTER_RULES.incrementAndGet();
        sql("insert into sd_monitor_rule_cdc (rule_id, tenant_id, category, table_name, change_type, action_params, "
                + ("MQTT".equals(category) ? "conversion_filter_condition" : "filter_condition") + ", valid, start_time) values ('" + rule
                + "', '" + TENANT + "', '" + category + "', 't_" + rule + "', 'create', '[]', '" + conditions + "', 'ENABLED', '2026-01-01')");
        call("route/deliver", Map.of("tenantId", TENANT, "queueMsg", cdcMessage("t_" + rule, status, qty)));
        for (int i = 0; i < 50; i++) {
            synchronized (LOG) {
                for (ILoggingEvent event : List.copyOf(LOG.list)) {
                    if (event.getFormattedMessage().contains("侦测：" + rule + "->")) {
                        return false;
                    }
                    if (event.getFormattedMessage().contains("\"ruleId\":\"" + rule + "\"")) {
                        return true;
                    }
                }
            }
            Thread.sleep(200);
        }
        throw new AssertionError("cdme logged no filtering of " + rule);
    }

    /** A rule's number conditions: >= and <= hold at and beyond the bound, > and < not at it; a row must meet every condition
     * (qty 15 >= 10 with status closed is held back); an MQTT rule's condition group compares alike. */
    @Test
    void numberConditionsOfARule() throws Exception {
        String atLeastTen = "[{\"left\":\"qty\",\"op\":\"GREATER_EQUAL\",\"right\":\"10\"}]";
        assertTrue(passes("CDC", atLeastTen, 15, "open"));
        assertFalse(passes("CDC", atLeastTen, 9, "open"));
        assertTrue(passes("CDC", "[{\"left\":\"qty\",\"op\":\"LESS_EQUAL\",\"right\":\"10\"}]", 10, "open"));
        assertFalse(passes("CDC", "[{\"left\":\"qty\",\"op\":\"GREATER_THAN\",\"right\":\"10\"}]", 10, "open"));
        assertFalse(passes("CDC", "[{\"left\":\"qty\",\"op\":\"LESS_THAN\",\"right\":\"10\"}]", 10, "open"));
        assertFalse(passes("CDC", "[{\"left\":\"qty\",\"op\":\"GREATER_EQUAL\",\"right\":\"10\"},"
                + "{\"left\":\"status\",\"op\":\"EQUAL\",\"right\":\"open\"}]", 15, "closed"));
        assertTrue(passes("MQTT", "[{\"items\":" + atLeastTen + "}]", 15, "open"));
    }

    /** The EAI service data.change.process hands the change objects of the request to the execution engine as the rows of the rule's action, which runs. */
    @Test
    void openApiDataChange() throws Exception {
        String body = "{\"std_data\":{\"parameter\":{\"request_objects\":[{\"rule_id\":\"rReport\",\"change_objects\":[{\"qty\":7},{\"qty\":8}]}]}}}";
        String digiService = "{\"prod\":\"cdme\",\"id\":\"MonitorEngine\",\"tenant_id\":\"" + TENANT + "\",\"name\":\"data.change.process\"}";
        String answer = send(base + "/restful/eai/data.change.process", token, Map.of("digi-service", digiService), body);
        assertTrue(answer.contains("success=1, fail=0"), answer);
        assertEquals(1, executed(act("Report"), "paras=[{qty=7}, {qty=8}]").size());
    }

    /** An expire event of the app deletes the tenant's rules that ThemeMap names and records the operation. */
    @Test
    void appExpire() throws Exception {
        String app = EXPIRING + "App";
        try (MongoClient mongo = MongoClients.create("mongodb://localhost:27017")) {
            MongoDatabase system = mongo.getDatabase("knowledgegraphSystem");
            system.getCollection("tenantEntity").insertOne(new Document(Map.of("tenantId", EXPIRING, "version", "2.0")));
            system.getCollection("application").insertOne(new Document(Map.of("code", app, "version", "2.0", "tenantId", "SYSTEM")));
            system.getCollection("applicationRelation").insertOne(new Document(Map.of("code", "rExpire", "type", "monitorRule", "appCode", app,
                    "version", "2.0", "tenantId", "SYSTEM")));
        }
        CachingConnectionFactory factory = new CachingConnectionFactory("localhost", 5672);
        try {
            new RabbitTemplate(factory).convertAndSend("appExpireChange", "",
                    JSON.toJSONString(Map.of("tenantId", EXPIRING, "appCode", app, "eventType", "expire")));
        } finally {
            factory.destroy();
        }
        for (int i = 0; i < 50 && !"0".equals(sql("select count(*) from sd_monitor_rule where rule_id = 'rExpire'")); i++) {
            Thread.sleep(200);
        }
        assertEquals("0", sql("select count(*) from sd_monitor_rule where rule_id = 'rExpire'"));
        assertEquals("1", sql("select count(*) from sd_monitor_rule where rule_id = 'rReport'"));
    }

    /** A broker row of sd_mqtt_server_config is connected for its business source; a topic is subscribed and the client disconnected. */
    @Test
    void mqtt() throws Exception {
        sql("insert into sd_mqtt_server_config (business_sources, zone, server_host, client_id, ops) values"
                + " ('srcT', 'z1', 'tcp://localhost:1883', 'cdme-test-" + System.nanoTime() + "', 1)");
        call("init/businessSource", "srcT");
        Map<String, Object> source = Map.of("tenantId", TENANT, "source", "srcT", "topic", "cdme/test");
        assertEquals("订阅成功", call("opt/mqtt/sub", source));
        assertEquals("MQTT断开成功", call("opt/mqtt/disconn", source));
    }

    /** By message: knowledgegraph's MQTT rule of a business source is synced with its source and topic; a message on the topic
     * matches it and is refused at the licence check (IAM holds no key). */
    @Test
    void mqttMessageMatchesItsRule() throws Exception {
        String rule = TENANT + "Mqtt", source = "src" + TENANT;
        sql("insert into sd_mqtt_server_config (business_sources, zone, server_host, client_id, ops) values"
                + " ('" + source + "', 'z5', 'tcp://localhost:1883', 'cdme-test-" + System.nanoTime() + "', 1)");
        call("init/businessSource", source);
        formulaAction(act("Mqtt"), "quantity", "quantity * 10");
        graph("CREATE (:MonitorRule {code:$c, name:$c, type:'MQTT', category:'MQTT', actionCommonId:$a, isContinue:false, mqttSource:$s,"
                + " mqttTopic:'line/out', version:'2.0', tenantId:'SYSTEM'})", Map.of("c", rule, "a", act("Mqtt"), "s", source));
        try (MongoClient mongo = MongoClients.create("mongodb://localhost:27017")) {
            mongo.getDatabase("knowledgegraphSystem").getCollection("monitorRuleProductConfig").insertOne(Document.parse("{monitorRuleId:'" + rule
                    + "',productName:'P1',version:'2.0',tenantId:'SYSTEM',actionParams:[{name:'qty',type:'COLUMN',value:'quantity'}]}"));
        }
        tenantConfig(rule, "HTTP", Map.of());
        assertEquals("SUCCESS", call("rule/sync", Map.of("ruleId", rule, "tenantId", TENANT, "changeType", "CREATED", "eocMap", Map.of())));
        assertEquals(source + ":line/out", sql("select concat(db_name, ':', table_name) from sd_monitor_rule_cdc where rule_id = '" + rule + "'"));
        MqttClient client = new MqttClient("tcp://localhost:1883", "cdme-test-pub-" + System.nanoTime(), null);
        client.connect();
        client.publish("z5/" + source + "/" + sql("select tenant_sid from sd_monitor_rule_cdc where rule_id = '" + rule + "'") + "/a/b/line/out",
                ("{\"TenantID\":\"" + TENANT + "\",\"quantity\":6}").getBytes(StandardCharsets.UTF_8), 1, false);
        client.disconnect();
        assertTrue(logged("侦测" + rule + ":统一格式消息"), "the message matched the rule");
        assertTrue(logged("侦测调用ThemeMap获取LicenseKey为空"), "refused at the licence check");
    }

    /** The start hook answers the configured page size. */
    @Test
    void applicationMain() throws Exception {
        JSONObject res = JSON.parseObject(send(base + "/restful/service/cdme/MonitorEngineApplication/applicationMain", null, Map.of(), "{}"));
        assertEquals(500, res.getIntValue("response"), res.toJSONString());
    }
}

/*
 * Starts the knowledgegraph and datamap host once in this JVM on a free port, signs in to the
 * login service on port 9999 for a token, then drives the program's REST endpoints with
 * java.net.http and checks results through the replies or directly in MongoDB, Neo4j and RabbitMQ
 * on localhost. Tests seed their data under codes built from TENANT, a per-run prefix, so they do
 * not read one another's records or those of earlier runs. call sends the shared token and
 * requires HTTP 200 before parsing the JSON envelope, while status returns just the code for
 * refusal checks; send, asTenant and gmc reach other servers or use other tokens. Some tests take
 * beans from the running context through SpringUtil, swap their fields with ReflectionTestUtils
 * and put them back in finally.
 */
package com.drarenor.athena.knowledgegraph;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import cn.hutool.extra.spring.SpringUtil;
import com.drarenor.app.DWModuleHostApplication;
import com.drarenor.athena.datamap.mechanism.checkhandlers.EqCheckHandler;
import com.drarenor.athena.datamap.mechanism.checkhandlers.NotCheckHandler;
import com.drarenor.athena.datamap.mechanism.component.LimitAbilityHandler;
import com.drarenor.athena.datamap.mechanism.support.BindingContext;
import com.drarenor.athena.datamap.spi.PresetLibraryService;
import com.drarenor.athena.knowledgegraph.mechanism.MechanismParseContext;
import com.drarenor.athena.knowledgegraph.mechanism.partparsers.ActionOpenWindowDecisionParser;
import com.drarenor.athena.knowledgegraph.schedule.ScheduledTask;
import com.drarenor.athena.knowledgegraph.service.inner.MechanismGraphService;
import com.drarenor.athena.knowledgegraph.utils.SQLIndexSuggestionUtils;
import com.drarenor.athena.mechanism.bo.LimitAbilityBo;
import com.drarenor.athena.mechanism.common.MechanismVariable;
import com.drarenor.athena.mechanism.entity.OpenWindowDecision;
import com.drarenor.athena.mechanism.pre.parts.ActionOpenWindowDecisionPart;
import com.drarenor.athena.mechanism.widgets.CheckWidget;
import com.drarenor.athena.mechanism.widgets.SourceWidget;
import com.drarenor.athena.mechanism.widgets.choose.SingleStrategyWidget;
import com.drarenor.athena.mechanism.widgets.plan.LimitTaskActionPlan;
import com.drarenor.athena.repository.neo4j.TaskRepository;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.script.ScriptEngine;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.select.Select;
import org.bson.Document;
import org.neo4j.driver.AuthTokens;
import org.neo4j.driver.Driver;
import org.neo4j.driver.GraphDatabase;
import org.neo4j.ogm.drivers.bolt.driver.BoltDriver;
import org.neo4j.ogm.session.SessionFactory;
import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;
import org.springframework.amqp.core.AnonymousQueue;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.FanoutExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.scheduling.annotation.ScheduledAnnotationBeanPostProcessor;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The knowledgegraph program started as its users start it (the DW host of stubs/dap with its application.yml; the
 * backends of stubs/backends.sh up), its services called over HTTP with a token of the IAM stand-in.
 */
class KnowledgeGraphJobsTest {

    /**
     * One client shared by every request of the tests and helpers.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * The last five digits of the millisecond clock, so a clock ending in 1234567 gives kgT34567;
     * it is the tenant of the shared token and the prefix of the codes the tests create.
     */
    private static final String TENANT = "kgT" + System.currentTimeMillis() % 100000;
    /**
     * knowledgegraph's service paths; DM below holds datamap's, both served by the same program.
     */
    private static final String KG = "/restful/service/knowledgegraph/";
    private static final String DM = "/restful/standard/datamap/";
    private static String base;
    private static String token;

    @BeforeAll
    static void start() throws Exception {
        // Binding port 0 lets the OS pick a free port, which is released when the socket closes
        // and then passed to the server.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The host runs in this JVM, so tests reach its beans through SpringUtil as well as over
        // HTTP at base.
        DWModuleHostApplication.main(new String[]{"--server.port=" + port});
        base = "http://localhost:" + port;
        // The login body names tenant TENANT and user kgU; the token field of the reply is what
        // request and gmc send.
        String login = JSON.toJSONString(Map.of("tenantId", TENANT, "userId", "kgU", "passwordHash", "h", "identityType", "token"));
        token = JSON.parseObject(send("http://localhost:9999/api/iam/v2/identity/login", "POST", login).body()).getString("token");
        // A missing token stops all tests here, before any of them calls the program.
        assertNotNull(token);
    }

    /** Cache keys written, listed and deleted by pattern. */
    @Test
    void cacheKeysAreSetListedAndDeletedByPattern() throws Exception {
        // Keys take the form knowledgegraph:SYSTEM:jobtest:<name>; two of them are set through GET
        // calls.
        call("GET", KG + "ICacheService/SetData?key=knowledgegraph:SYSTEM:jobtest:a&value=1", null);
        call("GET", KG + "ICacheService/SetData?key=knowledgegraph:SYSTEM:jobtest:b&value=2", null);
        // The listed keys are sorted first, so the comparison does not depend on the order the
        // lookup returns them.
        assertEquals(List.of("knowledgegraph:SYSTEM:jobtest:a", "knowledgegraph:SYSTEM:jobtest:b"),
                call("GET", KG + "ICacheService/Data?key=knowledgegraph:SYSTEM:jobtest:*", null).getJSONObject("response").getJSONArray("data").stream().sorted().toList());
        // Deleting by the same wildcard pattern leaves the listing empty.
        call("DELETE", KG + "ICacheService/WithPattern?pattern=knowledgegraph:SYSTEM:jobtest:*", null);
        assertEquals(0, call("GET", KG + "ICacheService/Data?key=knowledgegraph:SYSTEM:jobtest:*", null).getJSONObject("response").getJSONArray("data").size());
    }

    /** An action's intentions saved for the tenant's version and read back. */
    @Test
    void actionIntentionsAreSavedAndQueried() throws Exception {
        // The query below takes a JSON array of action ids and answers one entry per id with its
        // intentions.
        call("POST", KG + "scene/CreateActionIntentions", "{\"actionId\":\"" + TENANT + "A\",\"intentions\":[\"查询库存\"]}");
        JSONArray found = call("POST", KG + "scene/QueryActionIntentions", "[\"" + TENANT + "A\"]").getJSONArray("response");
        assertEquals(List.of("查询库存"), found.getJSONObject(0).getJSONArray("intentions"));
    }

    /** A tenant rule of an activity saved and merged into the activity's rules. */
    @Test
    void tenantRuleIsSavedAndQueried() throws Exception {
        // The body names no tenant, yet the saved rule is stamped with TENANT, taken from the
        // caller's token.
        JSONObject saved = call("POST", DM + "rule/save", "{\"domain\":\"ACTIVITY\",\"domainId\":\"" + TENANT + "R\",\"key\":\"k1\",\"sequence\":1,\"content\":{\"x\":1}}").getJSONObject("response");
        assertEquals(TENANT, saved.getString("tenantId"));
        // The query addresses the rule by the domainId with "-1" appended and entityType 10, and
        // finds key k1 among its rules.
        JSONArray rules = call("POST", DM + "rule/query", "{\"entityId\":\"" + TENANT + "R-1\",\"entityType\":10,\"queryParams\":{}}").getJSONObject("response").getJSONArray("rules");
        assertEquals("k1", rules.getJSONObject(0).getString("key"));
    }

    /** An application bought for the tenant is among its apps (also where uibot asks); its task is found by app and back, and the app by its task (atmc's appSubscription). */
    @Test
    void purchasedApplicationAndItsTasksAreFound() throws Exception {
        String app = TENANT + "App";
        // Seeds the system database directly with the app and a task relation, both at version 2.0
        // and owned by SYSTEM.
        MongoDatabase system = MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem");
        system.getCollection("application").insertOne(new Document(Map.of("code", app, "name", app, "version", "2.0", "tenantId", "SYSTEM")));
        system.getCollection("applicationRelation").insertOne(new Document(Map.of("code", app + "Task", "type", "task", "appCode", app, "version", "2.0", "tenantId", "SYSTEM")));
        // Records a purchase of the app for TENANT with a far-future expiry on the authorization
        // service at port 9999.
        send("http://localhost:9999/api/cac/v4/authorizations/tenants/" + TENANT + "/goods/" + app, "POST", "{\"expiredTime\":\"2099-01-01 00:00:00\"}");
        // The same app is then found from datamap's and knowledgegraph's paths alike, all with the
        // shared token.
        assertEquals(List.of(app), call("GET", DM + "tenant/appCodes", null).getJSONArray("response"));
        assertEquals(app, call("POST", DM + "search/tenantApps", "{}").getJSONArray("response").getJSONObject(0).getString("code"));
        assertEquals(app, call("GET", KG + "tenant/apps", null).getJSONArray("response").getJSONObject(0).getString("displayName"));
        assertEquals(app, call("GET", KG + "app/applicationByCode?appCode=" + app, null).getJSONObject("response").getString("code"));
        // The task is found from the app, the app from the task, and the task's subscription names
        // the app.
        assertEquals(List.of(app + "Task"), call("GET", KG + "app/taskCode?appCode=" + app, null).getJSONArray("response"));
        assertEquals(app, call("GET", KG + "app/appCodeByTaskCode?taskCode=" + app + "Task", null).getJSONArray("response").getJSONObject(0).getString("appCode"));
        assertEquals(List.of(app), call("GET", KG + "task/appSubscription?taskId=" + app + "Task", null).getJSONArray("response"));
    }

    /** The tenant's digital staff lists the enhance app whose purchase is in force, not the one whose purchase expired yesterday (links dropped after, as the tenant init wants a first init). */
    @Test
    void digitalStaffListsOnlyAppsInForce() throws Exception {
        MongoDatabase system = MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem");
        // Two enhance apps, each linked to the tenant and pointing through extendData to its own
        // digital staff record.
        for (String app : List.of(TENANT + "DsOn", TENANT + "DsOff")) {
            system.getCollection("tenantAppRelation").insertOne(new Document(Map.of("tenantId", TENANT, "appCode", app)));
            system.getCollection("application").insertOne(new Document(Map.of("code", app, "name", app, "category", "enhance", "extendType", "digitalStaff",
                    "extendData", app + "Staff", "version", "2.0", "tenantId", "SYSTEM")));
            system.getCollection("digitalStaff").insertOne(new Document(Map.of("code", app + "Staff", "functionCode", "f1", "gradeCode", "EXPERT", "version", "2.0")));
        }
        send("http://localhost:9999/api/cac/v4/authorizations/tenants/" + TENANT + "/goods/" + TENANT + "DsOn", "POST", "{\"expiredTime\":\"2099-01-01 00:00:00\"}");
        // DsOff's purchase ran from a past start until yesterday at midnight, so it is out of
        // force on the day the test runs.
        send("http://localhost:9999/api/cac/v4/authorizations/tenants/" + TENANT + "/goods/" + TENANT + "DsOff", "POST", "{\"effectiveTime\":\"2020-01-01 00:00:00\",\"expiredTime\":\""
                + java.time.LocalDate.now().minusDays(1) + " 00:00:00\"}");
        JSONArray staff = call("GET", KG + "IDigitalStaffService/List", null).getJSONArray("response");
        // The links are removed right after the call and before asserting, so a failed assertion
        // still leaves none behind.
        system.getCollection("tenantAppRelation").deleteMany(new Document("tenantId", TENANT));
        assertEquals(List.of(TENANT + "DsOn"), staff.stream().map(s -> ((JSONObject) s).getString("appCode")).toList());
    }

    /** A tenant initialised for an application is created at version 2.0 and linked to the app. */
    @Test
    void tenantIsInitialisedForAnApplication() throws Exception {
        // TENANT + Init is seeded as an application below; the refused case changes that app code
        // to one never seeded.
        String body = "{\"tenantId\":\"" + TENANT + "\",\"tenantName\":\"T\",\"appCode\":\"" + TENANT + "Init\",\"product\":\"p1\"}";
        MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem").getCollection("application")
                .insertOne(new Document(Map.of("code", TENANT + "Init", "version", "2.0", "tenantId", "SYSTEM")));
        // Only that flag is present is checked, not its value.
        assertNotNull(call("POST", KG + "tenant/InitTenantInfoV2", body).getJSONObject("response").getInteger("flag"));
        assertEquals("2.0", call("GET", KG + "tenant/Tenant?tenantId=" + TENANT, null).getJSONObject("response").getString("version"));
        // The levels are read from the eoc service on port 9999, with the token in
        // digi-middleware-auth-user.
        JSONArray levels = JSON.parseObject(HTTP.send(HttpRequest.newBuilder(URI.create("http://localhost:9999/api/eoc/v2/level"))
                .header("digi-middleware-auth-user", token).build(), HttpResponse.BodyHandlers.ofString()).body()).getJSONArray("data");
        // Eight levels are expected, the first with levelId Level_1.
        assertEquals(List.of("Level_1", 8), List.of(levels.getJSONObject(0).getString("levelId"), levels.size()));
        // Replacing Init followed by a quote changes only the appCode value, since that is the one
        // place the pattern occurs; the unknown app is answered with 500.
        assertEquals(500, status("POST", KG + "tenant/InitTenantInfoV2", body.replace("Init\"", "None\"")));
    }

    /** datamap's part of the tenant init links the tenant node to the app's activities, but not to one kept for other tenants. */
    @Test
    void datamapTenantInitLinksTheAppsActivities() throws Exception {
        String app = TENANT + "Dm";
        try (Driver driver = GraphDatabase.driver("bolt://localhost:7687", AuthTokens.basic("neo4j", "neo4j"))) {
            // Two activities in the app's nameSpace; B carries inclusionTenant other, so it is
            // kept for that tenant only.
            driver.session().run("CREATE (:Activity {code:$a, nameSpace:$n, version:'2.0'}), (:Activity {code:$b, nameSpace:$n, version:'2.0', inclusionTenant:['other']})",
                    Map.of("a", app + "A", "b", app + "B", "n", app));
            assertNotNull(call("POST", DM + "tenant/init", "{\"tenantId\":\"" + TENANT + "\",\"appCode\":\"" + app + "\"}").get("response"));
            // Only A ends up linked from the TenantEntity of TENANT through an ACTIVITY
            // relationship.
            assertEquals(List.of(app + "A"), driver.session().run("MATCH (:TenantEntity {tenantId:$t})-[:ACTIVITY]->(a:Activity {nameSpace:$n}) RETURN a.code AS code",
                    Map.of("t", TENANT, "n", app)).list(r -> r.get("code").asString()));
        }
    }

    /** A system indicator forest saved into the graph and read back as parent/child relations. */
    @Test
    void indicatorForestIsSavedAndRead() throws Exception {
        // I2 names I1 as its parent; the forest is read back and I2 must still point to I1.
        call("POST", KG + "systemTarget/IndicatorForest", "{\"indicatorRelations\":[{\"indicatorId\":\"" + TENANT + "I1\",\"name\":\"销售额\"},"
                + "{\"indicatorId\":\"" + TENANT + "I2\",\"parentId\":\"" + TENANT + "I1\",\"name\":\"订单数\"}]}");
        JSONArray relations = call("GET", KG + "systemTarget/IndicatorForest", null).getJSONObject("response").getJSONArray("indicatorRelations");
        assertEquals(TENANT + "I1", relations.stream().map(r -> (JSONObject) r).filter(r -> (TENANT + "I2").equals(r.getString("indicatorId")))
                .findFirst().orElseThrow().getString("parentId"));
    }

    /** Inference over the graph: the targets reached from a source along a relationship. */
    @Test
    void inferenceFindsTargetsReachedFromASource() throws Exception {
        try (Driver driver = GraphDatabase.driver("bolt://localhost:7687", AuthTokens.basic("neo4j", "neo4j"))) {
            // One source linked to one target by a single Uses hop.
            driver.session().run("CREATE (:KgSource {code:$s})-[:Uses]->(:KgTarget {code:$t, name:'库存'})", Map.of("s", TENANT + "S", "t", TENANT + "T"));
        }
        // depth 1 follows one Uses hop from the source matched by label and code to nodes labelled
        // KgTarget; with one parameter the intersection is that parameter's targets.
        JSONArray found = call("POST", "/restful/standard/knowledgegraph/pocInference/queryInference", "{\"mergeStrategy\":\"intersection\",\"inferenceParams\":[{\"source\":"
                + "{\"label\":\"KgSource\",\"code\":\"" + TENANT + "S\"},\"relationship\":\"Uses\",\"depth\":1,\"target\":{\"label\":\"KgTarget\"}}]}")
                .getJSONArray("response");
        assertEquals(TENANT + "T", found.getJSONObject(0).getString("code"));
    }

    /** A tenant's config of a published monitor rule is saved, announced and read back; a config of an unknown rule is refused. */
    @Test
    void monitorRuleConfigIsSavedForAPublishedRule() throws Exception {
        try (Driver driver = GraphDatabase.driver("bolt://localhost:7687", AuthTokens.basic("neo4j", "neo4j"))) {
            // The rule is published: version 2.0 and owned by SYSTEM.
            driver.session().run("CREATE (:MonitorRule {code:$c, version:'2.0', tenantId:'SYSTEM', category:'DATA'})", Map.of("c", TENANT + "MR"));
        }
        String config = "{\"tenantId\":\"" + TENANT + "\",\"monitorRuleId\":\"" + TENANT + "MR\",\"status\":1,\"productName\":\"p1\"}";
        JSONObject saved = call("POST", KG + "monitorRuleConfig", config).getJSONObject("response");
        // sendMessage is itself JSON text, parsed again to read changeType CREATED.
        assertEquals("CREATED", JSON.parseObject(saved.getString("sendMessage")).getString("changeType"));
        JSONObject read = call("GET", KG + "monitorRuleConfig?tenantCode=" + TENANT + "&code=" + TENANT + "MR", null).getJSONObject("response");
        // productName and status come back as they were saved.
        assertEquals(List.of("p1", 1), List.of(read.getString("productName"), read.getInteger("status")));
        // Replacing MR followed by a quote points the config at an unpublished rule, answered with
        // 500.
        assertEquals(500, status("POST", KG + "monitorRuleConfig", config.replace("MR\"", "None\"")));
    }

    /** cdme: a tenant's monitor rule is the published template merged with the tenant's and the product's configs; an unknown rule is refused. */
    @Test
    void monitorRuleIsQueriedForCdme() throws Exception {
        try (Driver driver = GraphDatabase.driver("bolt://localhost:7687", AuthTokens.basic("neo4j", "neo4j"))) {
            // The template carries actionCommonId act.r and category API.
            driver.session().run("CREATE (:MonitorRule {code:$c, name:'库存', type:'REPORT', category:'API', actionCommonId:'act.r', isContinue:false, version:'2.0', tenantId:'SYSTEM'})", Map.of("c", TENANT + "Q"));
        }
        // The product config ties product p1 to application appQ.
        MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem").getCollection("monitorRuleProductConfig")
                .insertOne(new Document(Map.of("monitorRuleId", TENANT + "Q", "productName", "p1", "application", "appQ", "version", "2.0", "tenantId", "SYSTEM")));
        call("POST", KG + "monitorRuleConfig", "{\"tenantId\":\"" + TENANT + "\",\"monitorRuleId\":\"" + TENANT + "Q\",\"status\":1,\"productName\":\"p1\"}");
        String query = "{\"config\":{\"tenantId\":\"" + TENANT + "\",\"ruleId\":\"" + TENANT + "Q\"}}";
        JSONObject rule = call("POST", KG + "MonitorRule/query", query).getJSONObject("response");
        // The merged rule comes back with snake_case keys: action_id from the template's
        // actionCommonId, product_name from the tenant config, application from the product config
        // and category from the template.
        assertEquals(List.of("act.r", "p1", "appQ", "API"), List.of(rule.getString("action_id"), rule.getString("product_name"), rule.getString("application"), rule.getString("category")));
        // The replacement changes only the ruleId at the end of the body, to a rule never created.
        assertEquals(500, status("POST", KG + "MonitorRule/query", query.replace("Q\"}", "None\"}")));
    }

    /** cdme: the monitor rules of a tenant's expiring app, as cdme asks for the rules to stop; an unknown app has none. */
    @Test
    void expiringAppsMonitorRulesAreQueried() throws Exception {
        String app = TENANT + "Exp";
        MongoDatabase system = MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem");
        // Here the app code is also used as the tenant id; a tenant entity, the app and a
        // monitorRule relation are seeded.
        system.getCollection("tenantEntity").insertOne(new Document(Map.of("tenantId", app, "version", "2.0")));
        system.getCollection("application").insertOne(new Document(Map.of("code", app, "version", "2.0", "tenantId", "SYSTEM")));
        system.getCollection("applicationRelation").insertOne(new Document(Map.of("code", app + "R", "type", "monitorRule", "appCode", app, "version", "2.0", "tenantId", "SYSTEM")));
        String query = "{\"tenantId\":\"" + app + "\",\"appCode\":\"" + app + "\",\"eventType\":\"expire\",\"component\":[\"MonitorRule\"]}";
        // Asking for the MonitorRule component lists the app's monitorRule relations, here just R.
        assertEquals(List.of(app + "R"), call("POST", KG + "monitorRuleConfig/queryExpireRule", query).getJSONObject("response").getJSONArray("ruleIds"));
        // Changing Exp to None in the appCode gives an empty list, not an error.
        assertEquals(List.of(), call("POST", KG + "monitorRuleConfig/queryExpireRule", query.replace("Exp\",\"event", "None\",\"event")).getJSONObject("response").getJSONArray("ruleIds"));
    }

    /** cdme: a signed licence-key request of cdme gets no key while IAM holds none for the tenant; a request with a wrong key is refused. */
    @Test
    void licenseKeyIsNoneWhileIamHoldsNone() throws Exception {
        long now = System.currentTimeMillis();
        // The key is the hex MD5 of tenant id, cdme, the timestamp and cdme again joined as text;
        // for tenant kgT1 at time 5 that is the MD5 of kgT1cdme5cdme.
        String key = org.springframework.util.DigestUtils.md5DigestAsHex((TENANT + "cdme" + now + "cdme").getBytes(StandardCharsets.UTF_8));
        String request = "{\"tenantId\":\"" + TENANT + "\",\"requestFrom\":\"cdme\",\"timestamp\":" + now + ",\"key\":\"" + key + "\"}";
        // A correctly signed request gets a null response.
        assertEquals(null, call("POST", KG + "app/licenseKey", request).get("response"));
        // Replacing the first hex digit with x breaks the signature, answered with 500.
        assertEquals(500, status("POST", KG + "app/licenseKey", request.replace(key, "x" + key.substring(1))));
    }

    /** A schedule rule config saved enabled is found for tenant and rule until it is disabled; one without a rule is refused. */
    @Test
    void scheduleRuleConfigIsSavedFoundAndDisabled() throws Exception {
        // The trigger holds repeat_type 1 and frequency 5 as given.
        String config = "{\"configId\":\"" + TENANT + "C\",\"tenantId\":\"" + TENANT + "\",\"ruleId\":\"sr1\",\"status\":1,\"trigger\":{\"repeat_type\":1,\"frequency\":5}}";
        // Saved with PUT; the reply itself is not checked, only what GET finds after.
        call("PUT", KG + "scheduleRuleConfig", config);
        String get = KG + "scheduleRuleConfig?tenantCode=" + TENANT + "&code=sr1";
        // The response field here is JSON text, parsed again for configId.
        assertEquals(TENANT + "C", JSON.parseObject(call("GET", get, null).getString("response")).getString("configId"));
        // Disable addresses the config by its configId, while GET addresses it by tenant and rule
        // code sr1; after disabling GET answers null.
        call("PUT", KG + "scheduleRuleConfig/Disable?code=" + TENANT + "C", "{}");
        assertEquals(null, call("GET", get, null).get("response"));
        // An empty ruleId is refused with 500.
        assertEquals(500, status("PUT", KG + "scheduleRuleConfig", config.replace("sr1", "")));
    }

    /** An app renewal notice goes to the fanout exchange appExpireChange that atmc and cdme read; one without an app is refused. */
    @Test
    void appRenewNoticeIsPublished() throws Exception {
        CachingConnectionFactory rabbit = new CachingConnectionFactory("localhost");
        RabbitAdmin admin = new RabbitAdmin(rabbit);
        // The fanout exchange and an anonymous queue bound to it exist before the call, as a
        // fanout exchange drops messages that no bound queue receives.
        FanoutExchange exchange = new FanoutExchange("appExpireChange");
        admin.declareExchange(exchange);
        String queue = admin.declareQueue(new AnonymousQueue());
        admin.declareBinding(BindingBuilder.bind(new Queue(queue)).to(exchange));
        // Posted through call, so the notice must be answered with 200 before the queue is read.
        call("POST", KG + "tenant/AppRenewNotice", "{\"tenantId\":\"" + TENANT + "\",\"appCode\":\"" + TENANT + "Renew\"}");
        // receive waits at most 10000 ms for the message.
        JSONObject message = JSON.parseObject(new String(new RabbitTemplate(rabbit).receive(queue, 10000).getBody(), StandardCharsets.UTF_8));
        // The message holds exactly tenantId, appCode and eventType renew.
        assertEquals(Map.of("tenantId", TENANT, "appCode", TENANT + "Renew", "eventType", "renew"), message.getInnerMap());
        // A body without appCode is refused with 500.
        assertEquals(500, status("POST", KG + "tenant/AppRenewNotice", "{\"tenantId\":\"" + TENANT + "\"}"));
        // Closes the connections this test opened.
        rabbit.destroy();
    }

    /** The 00:01 run sends nothing for an app of an initialised tenant while no purchase expired; once one expired yesterday, expire on appExpireChange, recorded. */
    @Test
    void dailyRunAnnouncesAPurchaseExpiredYesterday() throws Exception {
        String app = TENANT + "Exp";
        MongoDatabase system = MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem");
        system.getCollection("application").insertOne(new Document(Map.of("code", app, "version", "2.0", "tenantId", "SYSTEM")));
        // TENANT is initialised for the app before the daily job runs.
        call("POST", KG + "tenant/InitTenantInfoV2", "{\"tenantId\":\"" + TENANT + "\",\"tenantName\":\"T\",\"appCode\":\"" + app + "\",\"product\":\"p1\"}");
        CachingConnectionFactory rabbit = new CachingConnectionFactory("localhost");
        RabbitAdmin admin = new RabbitAdmin(rabbit);
        FanoutExchange exchange = new FanoutExchange("appExpireChange");
        admin.declareExchange(exchange);
        // A non-durable, exclusive queue named after the app; being exclusive, it is removed when
        // the connection that declared it closes.
        String queue = admin.declareQueue(new Queue(app, false, true, false));
        admin.declareBinding(BindingBuilder.bind(new Queue(queue)).to(exchange));
        // Drains every message the queue holds, waiting up to 2000 ms for each, and keeps only
        // those of this app, as other expiries may share the exchange.
        java.util.function.Supplier<List<Object>> sentForApp = () -> {
            List<Object> sent = new java.util.ArrayList<>();
            for (org.springframework.amqp.core.Message m; (m = new RabbitTemplate(rabbit).receive(queue, 2000)) != null; ) {
                sent.add(JSON.parseObject(new String(m.getBody(), StandardCharsets.UTF_8)).getInnerMap());
            }
            return sent.stream().filter(m -> app.equals(((Map<?, ?>) m).get("appCode"))).toList();
        };
        // The scheduled method is called directly instead of waiting for its time of day.
        SpringUtil.getBean(ScheduledTask.class).tenantAppExpire();
        // While no purchase has expired nothing is sent for the app.
        assertEquals(List.of(), sentForApp.get());
        // The purchase now ends yesterday at midnight.
        send("http://localhost:9999/api/cac/v4/authorizations/tenants/" + TENANT + "/goods/" + app, "POST", "{\"effectiveTime\":\"2020-01-01 00:00:00\",\"expiredTime\":\""
                + java.time.LocalDate.now().minusDays(1) + " 00:00:00\"}");
        SpringUtil.getBean(ScheduledTask.class).tenantAppExpire();
        // The second run sends exactly one expire message for this tenant and app.
        assertEquals(List.of(Map.of("tenantId", TENANT, "appCode", app, "eventType", "expire")), sentForApp.get());
        // And it keeps one operationRecord of type MQ-expire for them.
        assertEquals(1, system.getCollection("operationRecord").countDocuments(new Document(Map.of("type", "MQ-expire", "tenantId", TENANT, "application", app))));
        rabbit.destroy();
    }

    /** The daily jobs are registered with the started program's scheduler. */
    @Test
    void dailyJobsAreScheduled() {
        // Each task of a @Scheduled method prints as the class name, a dot and the method name,
        // which is what is matched below.
        List<String> tasks = SpringUtil.getBean(ScheduledAnnotationBeanPostProcessor.class).getScheduledTasks().stream()
                .map(task -> task.getTask().toString()).toList();
        // tasks.toString() is the failure message, so a failure shows what was registered.
        assertTrue(tasks.containsAll(List.of(ScheduledTask.class.getName() + ".tenantAppExpire", ScheduledTask.class.getName() + ".cleanOperationRecord")), tasks.toString());
    }

    /** A tenant's mechanism variable and datamap's word tasks are answered to a caller with a token only. */
    @Test
    void variableAndWordTasksNeedAToken() throws Exception {
        // Made first through call, so the path must answer 200 with the token before the same path
        // is tried without one.
        call("GET", KG + "mechanism/variable?variableName=v1&tenantId=" + TENANT, null);
        for (String[] path : new String[][]{{"GET", KG + "mechanism/variable?variableName=v1&tenantId=" + TENANT}, {"POST", DM + "view/tasksForWord"}, {"POST", DM + "view/tasksForWord2"}}) {
            // No token header is sent; GET carries an empty body and the POSTs a pageCode body,
            // and all three answer 401.
            assertEquals(401, HTTP.send(HttpRequest.newBuilder(URI.create(base + path[1])).header("Content-Type", "application/json")
                    .method(path[0], HttpRequest.BodyPublishers.ofString("GET".equals(path[0]) ? "" : "{\"pageCode\":\"task-detail\"}")).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
        }
    }

    /** The diagnostics report the size of the Redis string keys of a pattern. */
    @Test
    void diagnosticsReportRedisKeySizes() throws Exception {
        // A string key of five characters under TENANT.
        call("GET", KG + "ICacheService/SetData?key=knowledgegraph:SYSTEM:diag:" + TENANT + "&value=12345", null);
        // The scan's response field is JSON text, parsed again.
        JSONObject report = JSON.parseObject(call("GET", "/restful/standard/knowledgegraph/test/bigRedisKeyValueScan?pattern=knowledgegraph:SYSTEM:diag:" + TENANT, null).getString("response"));
        // The key has an entry in stringKeyValueMap; only its presence is checked, not the size
        // reported.
        assertNotNull(report.getJSONObject("stringKeyValueMap").get("knowledgegraph:SYSTEM:diag:" + TENANT));
    }

    /** The 05:30 schedule purges operation records older than the kept days and keeps recent ones. */
    @Test
    void scheduledPurgeRemovesOldOperationRecords() {
        var records = MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem").getCollection("operationRecord");
        // 90 days back is 90L * 86400000 = 7776000000 ms; the L makes the product a long, as it
        // exceeds the int range.
        records.insertOne(new Document(Map.of("tenantId", TENANT + "Old", "createTime", new Date(System.currentTimeMillis() - 90L * 86400000))));
        records.insertOne(new Document(Map.of("tenantId", TENANT + "New", "createTime", new Date())));
        // Run directly; the 90-day-old record is removed and the new one stays.
        SpringUtil.getBean(ScheduledTask.class).cleanOperationRecord();
        assertEquals(0, records.countDocuments(new Document("tenantId", TENANT + "Old")));
        assertEquals(1, records.countDocuments(new Document("tenantId", TENANT + "New")));
    }

    /** A dictionary published for the platform is read by key, and by key and code, in both modules. */
    @Test
    void dictionariesAreReadByKeyAndCode() throws Exception {
        String key = TENANT + "Unit";
        // Two entries, kg and g, under one key.
        MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem").getCollection("dictionary")
                .insertMany(List.of(new Document(Map.of("key", key, "code", "kg", "value", "公斤")), new Document(Map.of("key", key, "code", "g", "value", "克"))));
        // datamap answers by key with both entries and by key and code with g alone.
        assertEquals(2, call("GET", DM + "dict/dictByKey?key=" + key, null).getJSONArray("response").size());
        assertEquals("g", call("GET", DM + "dict/dictByKeyAndCode?key=" + key + "&code=g", null).getJSONObject("response").getString("code"));
        // knowledgegraph takes the same key as dictType.
        assertEquals(2, call("GET", KG + "IDictService/DictByKey?dictType=" + key, null).getJSONArray("response").size());
    }

    /** A report's condition setting hides a field of its designer layout; a hidden field without schema is refused. */
    @Test
    void reportConditionSettingHidesAField() throws Exception {
        String report = TENANT + "Rpt";
        // A field with schema qty at path p.
        Map<String, Object> field = Map.of("schema", "qty", "path", "p", "headerName", "数量", "type", "INPUT");
        // An activity whose layout has a FORM_LIST element g1 grouping that one field.
        MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem").getCollection("activity").insertOne(new Document(Map.of(
                "code", report, "version", "2.0", "tenantId", "SYSTEM", "nameSpace", "common",
                "pages", Map.of("layout", List.of(Map.of("type", "FORM_LIST", "id", "g1", "schema", "s", "group", List.of(field)))))));
        // hiddenField joins path and schema with a semicolon, here p;qty, and id names the layout
        // element g1.
        call("POST", DM + "reportCondition/saveConditionSetting", "{\"code\":\"" + report + "\",\"hiddenData\":[{\"id\":\"g1\",\"hiddenField\":[\"p;qty\"]}]}");
        JSONObject setting = call("GET", DM + "reportCondition/queryConditionSetting?reportCode=" + report, null).getJSONObject("response");
        // The read layout marks that field hidden.
        assertEquals(true, setting.getJSONArray("layout").getJSONObject(0).getJSONArray("group").getJSONObject(0).getBoolean("hidden"));
        // An entry of p alone has no schema part and is refused with 500.
        assertEquals(500, status("POST", DM + "reportCondition/saveConditionSetting", "{\"code\":\"" + report + "\",\"hiddenData\":[{\"id\":\"g1\",\"hiddenField\":[\"p\"]}]}"));
    }

    /** A task definition written through the batch Mongo operation is read back as a task basic with its activity id; no codes read nothing. */
    @Test
    void taskBasicsAreReadForWrittenDefinitions() throws Exception {
        String task = TENANT + "Task";
        // batch/mongo inserts docs into the named collection; query is left empty for an insert.
        call("POST", DM + "batch/mongo", "{\"op\":\"insert\",\"col\":\"task\",\"query\":{},\"docs\":[{\"code\":\"" + task + "\",\"name\":\"采购审核\",\"version\":\"2.0\",\"tenantId\":\"SYSTEM\"}]}");
        JSONObject basic = call("POST", DM + "batch/taskBasic", "{\"codes\":[\"" + task + "\"]}").getJSONArray("response").getJSONObject(0);
        // The task's code comes back as activityId.
        assertEquals(List.of(task, "采购审核"), List.of(basic.getString("activityId"), basic.getString("name")));
        // An empty code list gives a null response, not an empty list.
        assertEquals(null, call("POST", DM + "batch/taskBasic", "{\"codes\":[]}").get("response"));
    }

    /** A published project's task read where uibot and atmc read it: on a page with its data sources, the project with its pages, its tasks, by pattern, in batches. */
    @Test
    void taskDefinitionsAreReadOnTheCallersPaths() throws Exception {
        String project = TENANT + "Prj", task = TENANT + "Tsk";
        // Seeded in the datamap database, not knowledgegraphSystem.
        MongoDatabase datamap = MongoClients.create("mongodb://localhost:27017").getDatabase("datamap");
        datamap.getCollection("project").insertOne(new Document(Map.of("code", project, "name", "采购", "pageCode", project + "PV", "version", "2.0", "tenantId", "SYSTEM")));
        datamap.getCollection("task").insertOne(new Document(Map.of("code", task, "name", "审核", "projectCode", project, "pageCode", task + "PV", "pattern", TENANT + "Pt",
                "version", "2.0", "tenantId", "SYSTEM")));
        // The task's page view holds data source ds and two pages; the project's page view holds
        // one page.
        datamap.getCollection("pageView").insertMany(List.of(new Document(Map.of("code", task + "PV", "version", "2.0", "tenantId", "SYSTEM",
                "dataSources", Map.of("ds", Map.of("actionId", "a1")), "pages", Map.of("task-detail", Map.of("layout", List.of()), "basic-data", Map.of()))),
                new Document(Map.of("code", project + "PV", "version", "2.0", "tenantId", "SYSTEM", "pages", Map.of("project-detail", Map.of())))));
        // taskId is the project code and activityId the task code; pageCode picks the task-detail
        // page, so pages holds its layout directly.
        JSONObject activity = call("GET", KG + "task/activityDefinition?taskId=" + project + "&activityId=" + task + "&pageCode=task-detail", null).getJSONObject("response");
        assertEquals(List.of(task, "审核", "a1", true), List.of(activity.getString("activityId"), activity.getString("activityName"),
                activity.getJSONObject("dataSources").getJSONObject("ds").getString("actionId"), activity.getJSONObject("pages").containsKey("layout")));
        // The project comes back with its page view's project-detail page.
        JSONObject definition = call("GET", KG + "task/definitionWithMultiLanguage?taskId=" + project, null).getJSONObject("response");
        assertEquals(List.of(project, true), List.of(definition.getString("taskId"), definition.getJSONObject("pages").containsKey("project-detail")));
        assertEquals(task, call("GET", KG + "task/activitiesWithMultiLanguage?taskId=" + project, null).getJSONObject("response")
                .getJSONArray("activities").getJSONObject(0).getString("activityId"));
        // An unknown activity gives a null response.
        assertEquals(null, call("GET", KG + "task/activityDefinition?activityId=" + TENANT + "None&pageCode=task-detail", null).get("response"));
        // Found by pattern and answered with code and name only.
        assertEquals(Map.of("code", task, "name", "审核"), call("GET", KG + "task/activitiesByPattern?pattern=" + TENANT + "Pt", null).getJSONArray("response").getJSONObject(0).getInnerMap());
        // knowledgegraph's batch/taskBasic takes a project code and answers it as taskId, while
        // datamap's took a task code and answered activityId.
        assertEquals(project, call("POST", KG + "batch/taskBasic", "{\"codes\":[\"" + project + "\"]}").getJSONArray("response").getJSONObject(0).getString("taskId"));
        // The batch form, given task and activity codes with a pageCode, also answers the
        // task-detail page's content as pages.
        assertEquals(true, call("POST", KG + "batch/activityBasic", "{\"taskAndActivities\":[{\"taskCode\":\"" + project + "\",\"activityCode\":\"" + task
                + "\"}],\"pageCode\":\"task-detail\"}").getJSONArray("response").getJSONObject(0).getJSONObject("pages").containsKey("layout"));
    }

    /** A published task's page words and data-source actions, as uibot's word jobs read them with the user's token; a request without page is refused. */
    @Test
    void taskWordsAreReadForThePage() throws Exception {
        String task = TENANT + "Wd";
        MongoDatabase datamap = MongoClients.create("mongodb://localhost:27017").getDatabase("datamap");
        // dimension.categories ties the task to category C, which the word request filters on.
        datamap.getCollection("task").insertOne(new Document(Map.of("code", task, "pageCode", task + "PV", "application", "wApp",
                "dimension", Map.of("categories", List.of(task + "C")), "version", "2.0", "tenantId", "SYSTEM")));
        // In state waitting of the task-detail page, qty's metadata has fields and old's has a
        // feature.
        datamap.getCollection("pageView").insertOne(new Document(Map.of("code", task + "PV", "version", "2.0", "tenantId", "SYSTEM",
                "dataSources", Map.of("ds", Map.of("actionId", task + "A")), "pages", Map.of("task-detail", Map.of("dataStates", List.of(Map.of("code", "waitting",
                "showMetadatas", List.of(Map.of("target", "qty", "fields", List.of()), Map.of("target", "old", "feature", Map.of())))))))));
        // Sent with the shared token but not through call, so the status is not checked before
        // parsing.
        HttpRequest.Builder post = HttpRequest.newBuilder(URI.create(base + DM + "view/tasksForWord")).header("Content-Type", "application/json").header("token", token);
        JSONObject words = JSON.parseObject(HTTP.send(post.POST(HttpRequest.BodyPublishers.ofString("{\"pageCode\":\"task-detail\",\"categories\":[\"" + task + "C\"]}")).build(),
                HttpResponse.BodyHandlers.ofString()).body()).getJSONArray("response").getJSONObject(0);
        JSONObject scores = words.getJSONArray("dataStates").getJSONObject(0).getJSONObject("showMetadatas");
        // showMetadatas comes back split: qty under newScoreWords and old under oldScoreWords;
        // dataSourceNames lists ds.
        assertEquals(List.of(task, List.of("ds"), "qty", "old"), List.of(words.getString("activityId"), words.getJSONArray("dataSourceNames"),
                scores.getJSONArray("newScoreWords").getJSONObject(0).getString("target"), scores.getJSONArray("oldScoreWords").getJSONObject(0).getString("target")));
        // tasksForWord2 pages through all tasks; one page of 10000 from 0 is taken and this task
        // picked by activityId.
        JSONObject found = call("POST", DM + "view/tasksForWord2", "{\"pageNum\":0,\"pageSize\":10000}").getJSONObject("response").getJSONArray("data")
                .stream().map(t -> (JSONObject) t).filter(t -> task.equals(t.getString("activityId"))).findFirst().orElseThrow();
        // The task's application and its data source's action id are listed.
        assertEquals(List.of("wApp", List.of(task + "A")), List.of(found.getString("application"), found.getJSONArray("actionIds")));
        // An empty body, with no pageCode, is refused with 500.
        assertEquals(500, status("POST", DM + "view/tasksForWord", "{}"));
    }

    /** The solve plans of a data entity, as uibot's plan selection asks for them. */
    @Test
    void solvePlansOfADataEntityAreFound() throws Exception {
        try (Driver driver = GraphDatabase.driver("bolt://localhost:7687", AuthTokens.basic("neo4j", "neo4j"))) {
            // A SolvePlan linked by TroubleShoot to a DataEntity named TENANT + Data; the lookup
            // by that data name returns the plan.
            driver.session().run("CREATE (:SolvePlan {planId:$p, name:'补料', version:'2.0'})-[:TroubleShoot]->(:DataEntity {name:$d})", Map.of("p", TENANT + "Plan", "d", TENANT + "Data"));
        }
        assertEquals(TENANT + "Plan", call("GET", KG + "Task/SolvePlanByData?dataName=" + TENANT + "Data", null).getJSONArray("response").getJSONObject(0).getString("planId"));
    }

    /** A mechanism variable read as uibot reads it (and the execution engine's trans steps): the tenant's own value, else the definition's default; an undefined one has none; the list needs a token. */
    @Test
    void mechanismVariablesAreReadForTheTenant() throws Exception {
        MongoClient mongo = MongoClients.create("mongodb://localhost:27017");
        // V1 and V2 are both defined with default 3.
        mongo.getDatabase("knowledgegraphSystem").getCollection("variableDefinition").insertMany(List.of(
                new Document(Map.of("code", TENANT + "V1", "version", "2.0", "tenantId", "SYSTEM", "defaultValue", 3)),
                new Document(Map.of("code", TENANT + "V2", "version", "2.0", "tenantId", "SYSTEM", "defaultValue", 3))));
        // Only V2 has a tenant value, 7, kept in the knowledgegraph database.
        mongo.getDatabase("knowledgegraph").getCollection("mechanismTenantVariable").insertOne(new Document(Map.of("variableId", TENANT + "V2", "tenantId", TENANT, "value", 7)));
        JSONArray values = call("POST", KG + "mechanism/variableList", "{\"map\":{\"variableVoList\":[{\"variableId\":\"" + TENANT + "V1\",\"category\":\"c\"},"
                + "{\"variableId\":\"" + TENANT + "V2\"},{\"variableId\":\"" + TENANT + "V3\"}]}}").getJSONArray("response");
        // Results follow request order: V1's default 3, V2's tenant value 7, and null for the
        // undefined V3; Arrays.asList is used because List.of rejects null.
        assertEquals(Arrays.asList(3, 7, null), values.stream().map(v -> ((JSONObject) v).get("result")).toList());
        // The single read returns a map keyed by variable name.
        assertEquals(7, JSON.parseObject(HTTP.send(HttpRequest.newBuilder(URI.create(base + KG + "mechanism/variable?variableName=" + TENANT + "V2&tenantId=" + TENANT)).header("token", token).build(),
                HttpResponse.BodyHandlers.ofString()).body()).getJSONObject("response").getInteger(TENANT + "V2"));
        JSONObject smart = call("POST", KG + "Mechanism/querySmartDataVariable", "{\"variableIds\":[\"" + TENANT + "V2\",\"" + TENANT + "V3\"],\"tenantId\":\"" + TENANT + "\"}").getJSONObject("response");
        // V2 comes back with status "1" and value 7, the undefined V3 with status "0".
        assertEquals(List.of("1", 7, "0"), List.of(smart.getJSONObject(TENANT + "V2").getString("status"), smart.getJSONObject(TENANT + "V2").get("value"), smart.getJSONObject(TENANT + "V3").getString("status")));
        // The list endpoint with no token header is answered with 401.
        assertEquals(401, HTTP.send(HttpRequest.newBuilder(URI.create(base + KG + "mechanism/variableList")).POST(HttpRequest.BodyPublishers.ofString("{}")).build(),
                HttpResponse.BodyHandlers.ofString()).statusCode());
    }

    /** A published action's metadata, as uibot and atdm read it before calling the action; an unpublished action has none. */
    @Test
    void actionMetadataIsRead() throws Exception {
        String action = "esp_" + TENANT + ".item.get";
        // The action is published for SYSTEM in the system database.
        MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem").getCollection("actionMetadata").insertOne(new Document(Map.of(
                "actionId", action, "name", "item.get", "serviceName", TENANT + ".item.get", "actionName", "查询品号", "tenantId", "SYSTEM")));
        JSONObject metadata = call("GET", KG + "Action/Metadata?actionId=" + action, null).getJSONObject("response");
        assertEquals(List.of(TENANT + ".item.get", "查询品号"), List.of(metadata.getString("serviceName"), metadata.getString("actionName")));
        // An action id never stored is refused with 500.
        assertEquals(500, status("GET", KG + "Action/Metadata?actionId=esp_" + TENANT + ".none", null));
    }

    /** An ESP API that MDC holds, pushed as MDC pushes it, is an action of a 1.0 tenant whose execution info and path name its MDC product; an unknown action, or a 2.0 tenant, finds none. */
    @Test
    void mdcApiMetadataIsLoadedAsAnExecutableEspAction() throws Exception {
        // v1 names a tenant seeded below at version 1.0; mdc is the path of the MDC service on
        // port 9999.
        String api = TENANT + ".item.get", v1 = TENANT + "V1", mdc = "http://localhost:9999/restful/standard/mdc/";
        MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem").getCollection("tenantEntity").insertOne(new Document(Map.of("tenantId", v1, "version", "1.0")));
        // One metadata template, formatted for the request with field item_no of type string and
        // for the response with field item of type object.
        String body = "{\"data_name\":\"std_data\",\"field\":[{\"data_name\":\"parameter\",\"data_type\":\"object\",\"field\":[{\"data_name\":\"%s\",\"data_type\":\"%s\"}]}]}";
        // Pushes the API into MDC with version 1.0 metadata, provider E10 and descriptions in
        // zh_CN and zh_TW.
        send(mdc + "StdApiMetadata/Update", "POST", "{\"api_data\":[{\"api_name\":\"" + api + "\",\"provider\":\"E10\",\"description\":{\"zh_CN\":\"查询品号\"},\"remark\":{\"zh_CN\":\"品号\",\"zh_TW\":\"品號\"},"
                + "\"api_version_info\":[{\"api_version\":\"1.0\",\"data_metadata\":{\"request\":{\"body\":" + body.formatted("item_no", "string") + "},\"response_success\":{\"body\":" + body.formatted("item", "object") + "}}}]}]}");
        // MDC's stored form is read back and its data field posted unchanged to the program's
        // loader.
        Object metadata = JSON.parseObject(send(mdc + "StdApiMetadata/Get", "POST", "{\"api_name\":\"" + api + "\"}").body()).get("data");
        // The loader is called through send, with no token.
        assertEquals(200, send(base + KG + "Action/AddMdcApiMetadataToNeo4j", "POST", JSON.toJSONString(Map.of("mdcApiMetadataJson", metadata))).statusCode());
        // A token for the 1.0 tenant, so the program answers the action queries as that tenant.
        String v1Token = JSON.parseObject(send("http://localhost:9999/api/iam/v2/identity/login", "POST", JSON.toJSONString(Map.of("tenantId", v1, "userId", "kgU", "passwordHash", "h", "identityType", "token"))).body()).getString("token");
        // The action id is esp_ plus the API name.
        JSONObject info = JSON.parseObject(asTenant(v1Token, "Action/QueryExecutionInfo", "{\"actionId\":\"esp_" + api + "\"}").body()).getJSONObject("response");
        assertEquals(List.of("ESP", api, "E10"), List.of(info.getString("type"), info.getString("serviceName"), info.getString("productName")));
        JSONObject path = JSON.parseObject(asTenant(v1Token, "Action/QueryExecutionPath", "{\"actionId\":\"esp_" + api + "\",\"tenantId\":\"" + v1 + "\",\"existingActionParams\":[\"item_no\"]}").body()).getJSONObject("response");
        JSONObject action = path.getJSONArray("actions").getJSONObject(0), param = action.getJSONArray("params").getJSONObject(0);
        // The present parameter item_no is given as $.item_no for both name and value, and the
        // response metadata's data is named item.
        assertEquals(List.of("$.item_no", "$.item_no", "E10", "item"), List.of(param.getString("name"), param.getString("value"), action.getString("productName"),
                path.getJSONArray("actionMetadatas").getJSONObject(0).getJSONObject("response").getJSONObject("data").getString("data_name")));
        // An unknown action puts errorCode P.KG.500.0001 in the body.
        assertEquals("P.KG.500.0001", JSON.parseObject(asTenant(v1Token, "Action/QueryExecutionInfo", "{\"actionId\":\"esp_" + TENANT + ".none\"}").body()).getString("errorCode"));
        // The same query with the shared token is refused with 500.
        assertEquals(500, status("POST", KG + "Action/QueryExecutionInfo", "{\"actionId\":\"esp_" + api + "\"}"));
    }

    /** 081: a published formula action's execution path carries its expression, target and metadata as the execution engine reads them. */
    @Test
    void formulaActionExecutionPath() throws Exception {
        String action = "f_" + TENANT;
        try (Driver driver = GraphDatabase.driver("bolt://localhost:7687", AuthTokens.basic("neo4j", "neo4j"))) {
            // request_parameters and response_object are stored on the node as JSON text.
            driver.session().run("CREATE (:Action:FormulaAction {actionId:$a, expression:'a+b', target:'sum', version:'2.0', tenantId:'SYSTEM', "
                    + "request_parameters:'[{\"data_name\":\"a\",\"data_type\":\"numeric\"},{\"data_name\":\"b\",\"data_type\":\"numeric\"}]', "
                    + "response_object:'{\"data_name\":\"sum\",\"data_type\":\"numeric\"}'})", Map.of("a", action));
        }
        JSONObject path = call("POST", KG + "Action/QueryExecutionPath", "{\"actionId\":\"" + action + "\",\"tenantId\":\"" + TENANT + "\",\"existingActionParams\":[\"a\",\"b\"]}").getJSONObject("response");
        JSONObject found = path.getJSONArray("actions").getJSONObject(0);
        // Each present parameter is given as $. plus its name, in request order.
        assertEquals(List.of("FORMULA", "a+b", "sum", "$.a", "$.b"), List.of(found.getString("type"), found.getString("expression"), found.getString("target"),
                found.getJSONArray("params").getJSONObject(0).getString("name"), found.getJSONArray("params").getJSONObject(1).getString("name")));
        // The action's metadata is typed FORMULA as well.
        assertEquals("FORMULA", path.getJSONArray("actionMetadatas").getJSONObject(0).getString("type"));
    }

    /** The projects and reports of an expiring app, asked as atmc asks on the app-expire notice; an unknown component type is refused. */
    @Test
    void componentsOfAnAppAreQueried() throws Exception {
        String app = TENANT + "Cmp";
        // One task relation and one activity relation of subType statement.
        MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem").getCollection("applicationRelation").insertMany(List.of(
                new Document(Map.of("code", app + "P", "type", "task", "appCode", app, "version", "2.0", "tenantId", "SYSTEM")),
                new Document(Map.of("code", app + "R", "type", "activity", "subType", "statement", "appCode", app, "version", "2.0", "tenantId", "SYSTEM"))));
        String query = "{\"tenantId\":\"" + TENANT + "\",\"eventType\":\"expire\",\"appCode\":\"" + app + "\",\"component\":[\"Project\",\"Report\"]}";
        JSONObject found = call("POST", KG + "Component/QueryComponent", query).getJSONObject("response");
        // The task relation is answered under project and the statement activity under report.
        assertEquals(List.of(List.of(app + "P"), List.of(app + "R")), List.of(found.getJSONArray("project"), found.getJSONArray("report")));
        // An unknown component name is refused with 500.
        assertEquals(500, status("POST", KG + "Component/QueryComponent", query.replace("Report", "Nothing")));
    }

    /** An app's authority config is written into its GMC goods, the goods' display name in both languages; a config without actions is refused. */
    @Test
    void authorityIsGeneratedIntoTheGoods() throws Exception {
        String goods = TENANT + "Goods";
        // The goods are created in GMC first, through gmc, which sends the token as
        // digi-middleware-auth-user.
        gmc("POST", "/api/cloudgoods/auto/deploy", "{\"code\":\"" + goods + "\",\"name\":\"采购\",\"customUnit\":\"套\"}");
        // config stops at the actions key, so the refused case can close it with an empty array
        // instead.
        String config = "{\"type\":\"ADD\",\"appToken\":\"t1\",\"app\":{\"id\":\"" + goods + "\",\"name\":\"采购\"},\"modules\":[{\"id\":\"m1\",\"name\":\"模块\"}],\"actions\":";
        String actions = "[{\"id\":\"a1\",\"name\":\"查询\",\"moduleId\":\"m1\",\"condition\":[{\"key\":\"enable\",\"name\":\"启用\",\"defaultValue\":\"true\",\"typeParameter\":[\"true\",\"false\"]}]}]}";
        // response is the plain text success.
        assertEquals("success", call("POST", KG + "authority/GenerateAuthority", config + actions).getString("response"));
        JSONObject good = gmc("GET", "/api/gmc/v2/goods/mappings?code=" + goods, null).getJSONObject("data");
        // The generated action a1 sits in the goods' modules.actions.
        assertEquals("a1", good.getJSONObject("modules").getJSONArray("actions").getJSONObject(0).getString("id"));
        JSONArray languages = gmc("GET", "/api/gmc/v2/multi/language/" + good.getString("id"), null).getJSONObject("data").getJSONArray("multiLanguageDataVOS");
        // The zh-TW entry of the goods' display name is compared with the asserted text.
        assertEquals("採購", languages.stream().map(l -> (JSONObject) l).filter(l -> "zh-TW".equals(l.getString("language"))).findFirst().orElseThrow()
                .getJSONArray("dataVOS").getJSONObject(0).getString("content"));
        // Empty actions are refused with 500.
        assertEquals(500, status("POST", KG + "authority/GenerateAuthority", config + "[]}"));
    }

    /** An app's start-projects become the actions of the start-project module of its goods; an app without start-projects is refused. */
    @Test
    void startProjectAuthorityIsGeneratedForAnApp() throws Exception {
        String goods = TENANT + "SP";
        gmc("POST", "/api/cloudgoods/auto/deploy", "{\"code\":\"" + goods + "\",\"name\":\"采购\"}");
        // The goods' modules and actions are set to empty lists before generating.
        gmc("POST", "/api/cloudgoods/modules", "{\"code\":\"" + goods + "\",\"modules\":{\"appToken\":\"t1\",\"modules\":[],\"actions\":[]}}");
        // authorityPrefix ends in :startProject; the generated action's moduleId is startProject.
        MongoClients.create("mongodb://localhost:27017").getDatabase("datamap").getCollection("project").insertOne(new Document(Map.of(
                "code", goods + "P", "name", "采购申请", "authorityPrefix", goods + ":startProject", "version", "2.0", "tenantId", "SYSTEM")));
        call("POST", DM + "authority/startProjectAuthorityByAppCode?appCode=" + goods, "{}");
        JSONObject action = gmc("GET", "/api/gmc/v2/goods/mappings?code=" + goods, null).getJSONObject("data").getJSONObject("modules").getJSONArray("actions").getJSONObject(0);
        assertEquals(List.of(goods + "P", "startProject"), List.of(action.getString("id"), action.getString("moduleId")));
        // An app code with no start-projects is refused with 500.
        assertEquals(500, status("POST", DM + "authority/startProjectAuthorityByAppCode?appCode=" + TENANT + "NoApp", "{}"));
    }

    /** A published scene of an app linked to the tenant (link dropped after, as the tenant init wants a first init) is found, collected once on the user's board (twice is refused); a statement's report id matches the condition. */
    @Test
    void sceneIsFoundAndCollectedAndStatementMatched() throws Exception {
        String scene = TENANT + "Sc";
        MongoDatabase system = MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem");
        // Links TENANT to the scene's app so the scene is visible to it.
        system.getCollection("tenantAppRelation").insertOne(new Document(Map.of("tenantId", TENANT, "appCode", TENANT + "ScApp")));
        try (Driver driver = GraphDatabase.driver("bolt://localhost:7687", AuthTokens.basic("neo4j", "neo4j"))) {
            // A published scene: status '1', version 2.0.
            driver.session().run("CREATE (:ReportScene {code:$c, appCode:$a, status:'1', version:'2.0', sceneTitle:'销售'})", Map.of("c", scene, "a", TENANT + "ScApp"));
        }
        assertEquals("销售", call("POST", KG + "scene/querySceneMaps", "{\"code\":\"" + scene + "\"}").getJSONObject("response").getString("sceneTitle"));
        // The collected question names the scene; the stored entry gains the scene's appCode.
        String collect = "{\"config\":{\"tenantId\":\"" + TENANT + "\",\"userId\":\"kgU\",\"dataCollectQuestions\":[{\"sceneCode\":\"" + scene + "\",\"question\":\"销售额\"}]}}";
        assertEquals("success", call("POST", KG + "dataCollect/addDataCollectConfig", collect).getString("response"));
        assertEquals(TENANT + "ScApp", call("GET", KG + "dataCollect/queryDataCollectConfig", null).getJSONArray("response").getJSONObject(0)
                .getJSONArray("dataCollectQuestions").getJSONObject(0).getString("appCode"));
        // Posting the same config again is refused with 500.
        assertEquals(500, status("POST", KG + "dataCollect/addDataCollectConfig", collect));
        // The link goes before the statement part, which does not need it.
        system.getCollection("tenantAppRelation").deleteOne(new Document("tenantId", TENANT));
        // Two dynamic conditions: r1 where $.eoc equals E1, r2 where it equals E2.
        system.getCollection("statementFormAdapter").insertOne(Document.parse("{statementCode:'" + scene + "',version:'2.0',dynamicConditions:["
                + "{lang:'zh_CN',resId:'r1',items:[{paramPath:'$.eoc',operator:'EQUAL',valueType:'string',value:'E1'}]},{lang:'zh_CN',resId:'r2',items:[{paramPath:'$.eoc',operator:'EQUAL',valueType:'string',value:'E2'}]}]}"));
        // With eoc E2 only r2 matches, answered under resId_zh_CN, the key built from the
        // condition's lang.
        assertEquals(Map.of("resId_zh_CN", "r2"), call("POST", KG + "statement/resId", "{\"statementCode\":\"" + scene + "\",\"tenantId\":\"" + TENANT
                + "\",\"condition\":{\"eoc\":\"E2\"}}").getJSONObject("response").getInnerMap());
    }

    /** The user's authorised apps, and an app's projects and tasks, as the search finds them. */
    @Test
    void userAppsAndTheirProjectsAndTasksAreSearched() throws Exception {
        String app = TENANT + "Se";
        MongoClient mongo = MongoClients.create("mongodb://localhost:27017");
        // The app, a project relation and a task relation go to knowledgegraphSystem; the project
        // and task definitions to datamap.
        mongo.getDatabase("knowledgegraphSystem").getCollection("application").insertOne(new Document(Map.of("code", app, "name", "采购", "version", "2.0", "tenantId", "SYSTEM")));
        mongo.getDatabase("knowledgegraphSystem").getCollection("applicationRelation").insertMany(List.of(
                new Document(Map.of("code", app + "P", "type", "task", "appCode", app, "version", "2.0", "tenantId", "SYSTEM")),
                new Document(Map.of("code", app + "T", "type", "activity", "appCode", app, "version", "2.0", "tenantId", "SYSTEM"))));
        mongo.getDatabase("datamap").getCollection("project").insertOne(new Document(Map.of("code", app + "P", "name", "采购项目", "version", "2.0", "tenantId", "SYSTEM")));
        mongo.getDatabase("datamap").getCollection("task").insertOne(new Document(Map.of("code", app + "T", "name", "采购任务", "version", "2.0", "tenantId", "SYSTEM")));
        // The purchase makes the app one of the tenant's.
        send("http://localhost:9999/api/cac/v4/authorizations/tenants/" + TENANT + "/goods/" + app, "POST", "{\"expiredTime\":\"2099-01-01 00:00:00\"}");
        assertEquals(true, call("POST", DM + "search/userApps", "{}").getJSONArray("response").stream().anyMatch(a -> app.equals(((JSONObject) a).getString("code"))));
        assertEquals(true, call("GET", DM + "tenant/userAppAuth", null).getJSONObject("response").getJSONArray("appCodes").contains(app));
        // query.code names the app; its project and task are found through the relations.
        String query = "{\"query\":{\"code\":\"" + app + "\"}}";
        assertEquals("采购项目", call("POST", DM + "search/appProject", query).getJSONArray("response").getJSONObject(0).getString("name"));
        assertEquals("采购任务", call("POST", DM + "search/appTask", query).getJSONArray("response").getJSONObject(0).getString("name"));
    }

    /** Cleaning a tenant (asked with its own token) removes its tenant record and app links in datamap. */
    @Test
    void tenantIsCleaned() throws Exception {
        String other = TENANT + "Cl";
        MongoDatabase system = MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem");
        // A separate tenant with an app link, so cleaning it leaves TENANT untouched.
        system.getCollection("tenantEntity").insertOne(new Document(Map.of("tenantId", other, "version", "2.0")));
        system.getCollection("tenantAppRelation").insertOne(new Document(Map.of("tenantId", other, "appCode", other + "App")));
        String otherToken = JSON.parseObject(send("http://localhost:9999/api/iam/v2/identity/login", "POST", JSON.toJSONString(Map.of("tenantId", other,
                "userId", "kgU", "passwordHash", "h", "identityType", "token"))).body()).getString("token");
        // Cleaning is asked with that tenant's own token, not the shared one.
        assertEquals(200, HTTP.send(HttpRequest.newBuilder(URI.create(base + KG + "tenant/CleanTenantInfo")).header("token", otherToken).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"tenantId\":\"" + other + "\"}")).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
        // Both its tenant entity and its app links are gone.
        assertEquals(List.of(0L, 0L), List.of(system.getCollection("tenantEntity").countDocuments(new Document("tenantId", other)),
                system.getCollection("tenantAppRelation").countDocuments(new Document("tenantId", other))));
    }

    /** A published project read by code, and the data structure of its initial data state as its meta. */
    @Test
    void projectAndItsMetaAreRead() throws Exception {
        String project = TENANT + "Gp";
        MongoDatabase datamap = MongoClients.create("mongodb://localhost:27017").getDatabase("datamap");
        // The project's init points to data state S, whose dataCode points to data description D.
        datamap.getCollection("project").insertOne(new Document(Map.of("code", project, "name", "采购项目", "init", Map.of("code", project + "S"), "version", "2.0", "tenantId", "SYSTEM")));
        datamap.getCollection("dataState").insertOne(new Document(Map.of("code", project + "S", "dataCode", project + "D", "version", "2.0", "tenantId", "SYSTEM")));
        datamap.getCollection("dataDescription").insertOne(new Document(Map.of("code", project + "D", "name", "采购单", "version", "2.0", "tenantId", "SYSTEM",
                "dataStruct", Map.of("name", "po", "fields", List.of(Map.of("key", "qty", "name", "数量", "dataType", "NUMERIC"))))));
        assertEquals("采购项目", call("GET", DM + "project/projectByCode?code=" + project, null).getJSONObject("response").getString("name"));
        JSONObject meta = call("POST", DM + "generic/projectMeta", "{\"code\":\"" + project + "\"}").getJSONArray("response").getJSONObject(0);
        // The meta is named data, takes the description's name, is an array, and lists qty as a
        // field.
        assertEquals(List.of("data", "采购单", true, "qty"), List.of(meta.getString("data_name"), meta.getString("name"), meta.getBoolean("is_array"),
                meta.getJSONArray("field").getJSONObject(0).getString("data_name")));
    }

    /** A plugin's project merged into the tenant is read as the tenant's; merging it again is refused, removing it takes it away. */
    @Test
    void pluginIsMergedIntoTheTenantAndRemoved() throws Exception {
        String plugin = TENANT + "Pl";
        // The project belongs to MECHANISM and carries the pluginId.
        MongoClients.create("mongodb://localhost:27017").getDatabase("datamap").getCollection("project").insertOne(new Document(Map.of(
                "code", plugin + "P", "name", "插件项目", "pluginId", plugin, "version", "2.0", "tenantId", "MECHANISM")));
        String binding = "{\"tenantId\":\"" + TENANT + "\",\"pluginIds\":[\"" + plugin + "\"]}";
        // The first merge answers success true.
        assertEquals(true, call("POST", DM + "plugin/merge", binding).getJSONObject("response").getBoolean("success"));
        // After merging, the project is read with TENANT as its tenantId.
        assertEquals(TENANT, call("GET", DM + "project/projectByCode?code=" + plugin + "P", null).getJSONObject("response").getString("tenantId"));
        // Merging again answers success false.
        assertEquals(false, call("POST", DM + "plugin/merge", binding).getJSONObject("response").getBoolean("success"));
        call("POST", DM + "plugin/remove", binding);
        // After removal the project is not found for the tenant.
        assertEquals(null, call("GET", DM + "project/projectByCode?code=" + plugin + "P", null).get("response"));
    }

    /** The tenant's target tree read in its forest and with its targets, a target's value and warning stage set and read, the target pool. */
    @Test
    void targetTreeAndTargetsAreReadAndSet() throws Exception {
        MongoDatabase tenantDb = MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraph");
        // Two targets with zh_CN names; the tree below has root A with child B.
        tenantDb.getCollection("target").insertMany(List.of(new Document(Map.of("tenantId", TENANT, "id", TENANT + "A", "name", "sales", "lang", Map.of("name", Map.of("zh_CN", "销售额")))),
                new Document(Map.of("tenantId", TENANT, "id", TENANT + "B", "name", "orders", "lang", Map.of("name", Map.of("zh_CN", "订单数"))))));
        tenantDb.getCollection("targetTree").insertOne(new Document(Map.of("tenantId", TENANT, "treeId", TENANT + "Tree", "root", Map.of("_id", TENANT + "A", "children", List.of(Map.of("_id", TENANT + "B"))))));
        // The forest root is named by target A's zh_CN name, not by its name field sales.
        assertEquals("销售额", call("GET", KG + "target/Forest", null).getJSONArray("response").getJSONObject(0).getJSONObject("root").getString("name"));
        // Sets B's target 95 and warning stage 80, sent as text.
        call("POST", KG + "target/Target", "{\"id\":\"" + TENANT + "B\",\"target\":\"95\",\"warningStage\":\"80\",\"enabled\":true}");
        JSONObject child = call("GET", KG + "target/TargetTree?rootId=" + TENANT + "Tree", null).getJSONObject("response").getJSONObject("root").getJSONArray("children").getJSONObject(0);
        // The tree's child carries B's zh_CN name with the values just set.
        assertEquals(List.of("订单数", "95", "80"), List.of(child.getString("name"), child.getString("target"), child.getString("warningStage")));
        assertEquals("95", call("GET", KG + "target/Target?targetId=" + TENANT + "B", null).getJSONObject("response").getString("target"));
        // The pool holds both targets of the tenant.
        assertEquals(2, call("GET", KG + "target/TargetPool", null).getJSONArray("response").size());
    }

    /** The big screens a user may open are those IAM grants in the apps the tenant bought; scenes and metrics are the classification module's grants;
     *  an app's screens are its published screen scenes. */
    @Test
    void permittedScreensAreTheGrantsInBoughtApps() throws Exception {
        String bought = TENANT + "Scr";
        // Only bought is purchased; ScrNo is granted below but never bought.
        send("http://localhost:9999/api/cac/v4/authorizations/tenants/" + TENANT + "/goods/" + bought, "POST", "{\"expiredTime\":\"2099-01-01 00:00:00\"}");
        for (String app : List.of(bought, TENANT + "ScrNo")) {
            // Grants kgU a bigScreen action and a classification action in each app.
            gmc("POST", "/api/iam/v2/policy/batch/add", "{\"tenantId\":\"" + TENANT + "\",\"appId\":\"" + app + "\",\"users\":[{\"id\":\"kgU\"}],\"targets\":["
                    + "{\"moduleId\":\"bigScreen\",\"actionId\":\"" + app + "S\"},{\"moduleId\":\"classification\",\"actionId\":\"" + app + "C\"}]}");
        }
        // bigScreen answers only the purchased app's screen; ScrNo's grant is left out.
        assertEquals(List.of(bought + "S"), call("GET", KG + "screen/userPermissionScreen?type=bigScreen", null).getJSONArray("response"));
        // type repeated as scene and metric, with userId and appCodes, answers the classification
        // grant in bought.
        assertEquals(List.of(bought + "C"), call("GET", KG + "screen/userPermissionScreen?type=scene&type=metric&userId=kgU&appCodes=" + bought, null).getJSONArray("response"));
        try (Driver driver = GraphDatabase.driver("bolt://localhost:7687", AuthTokens.basic("neo4j", "neo4j"))) {
            // A published scene with viewType screen in the bought app.
            driver.session().run("CREATE (:ReportScene {code:$c, appCode:$a, status:'1', version:'2.0', viewType:'screen', sceneTitle:'经营大屏'})", Map.of("c", bought + "S", "a", bought));
        }
        assertEquals("经营大屏", call("POST", KG + "screen/querySceneByApp", "{\"appCodes\":[\"" + bought + "\"]}").getJSONArray("response").getJSONObject(0).getString("sceneTitle"));
    }

    /** atmc: an activity's input data, read where atmc reads it (knowledgegraph's path, datamap's definition); an unknown activity has none. */
    @Test
    void activityInputDataIsReadAtTheKnowledgegraphPath() throws Exception {
        String task = TENANT + "In";
        // The task's inputData is seeded in datamap.
        MongoClients.create("mongodb://localhost:27017").getDatabase("datamap").getCollection("task").insertOne(new Document(Map.of(
                "code", task, "inputData", Map.of("entity_name", "purchase_order"), "version", "2.0", "tenantId", "SYSTEM")));
        assertEquals("purchase_order", call("GET", KG + "activity/inputData?activityId=" + task, null).getJSONObject("response").getJSONObject("inputData").getString("entity_name"));
        // An unknown activity gives a null response.
        assertEquals(null, call("GET", KG + "activity/inputData?activityId=" + TENANT + "None", null).get("response"));
    }

    /** datamap's action metadata and a task's page definition with its page view at datamap's paths. */
    @Test
    void datamapActionMetadataAndActivityDefinitionAreServed() throws Exception {
        String action = "esp_" + TENANT + ".dm.get", task = TENANT + "DmT";
        MongoClient mongo = MongoClients.create("mongodb://localhost:27017");
        mongo.getDatabase("knowledgegraphSystem").getCollection("actionMetadata").insertOne(new Document(Map.of(
                "actionId", action, "serviceName", TENANT + ".dm.get", "actionName", "查询", "tenantId", "SYSTEM")));
        mongo.getDatabase("datamap").getCollection("task").insertOne(new Document(Map.of("code", task, "pageCode", task + "PV", "version", "2.0", "tenantId", "SYSTEM")));
        mongo.getDatabase("datamap").getCollection("pageView").insertOne(new Document(Map.of("code", task + "PV", "version", "2.0", "tenantId", "SYSTEM",
                "pages", Map.of("task-detail", Map.of()))));
        // datamap's action path answers the same stored metadata.
        assertEquals(TENANT + ".dm.get", call("GET", DM + "action/metadata?actionId=" + action, null).getJSONObject("response").getString("serviceName"));
        // type picks the page; the answer pairs the task definition with its page view.
        JSONObject definition = call("GET", DM + "task/activityDefinition?code=" + task + "&type=task-detail", null).getJSONObject("response");
        assertEquals(List.of(task, task + "PV"), List.of(definition.getJSONObject("definition").getString("code"), definition.getJSONObject("pageView").getString("code")));
    }

    /** executionengine's export (and agiledataquery's forward, indicatorIds): a metric's actions with their query schema, product line and response fields, for a metric of the tenant's app. */
    @Test
    void metricQuerySchemaListsTheMetricsActions() throws Exception {
        String metric = TENANT + "Mq", action = "f_" + TENANT + "Mq";
        MongoDatabase system = MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem");
        // Links TENANT to the metric's app, so the metric counts as one of the tenant's.
        system.getCollection("tenantAppRelation").insertOne(new Document(Map.of("tenantId", TENANT, "appCode", metric + "App")));
        try (Driver driver = GraphDatabase.driver("bolt://localhost:7687", AuthTokens.basic("neo4j", "neo4j"))) {
            // A scene for the metric with its actionId, and the formula action carrying
            // querySchema, productLine and response_object.
            driver.session().run("CREATE (:ReportScene {code:$m, appCode:$app, status:'1', version:'2.0', actionId:$a}), (:Action:FormulaAction {actionId:$a, expression:'a', target:'qty', "
                    + "querySchema:'{\"table\":\"po\"}', productLine:'E10', version:'2.0', tenantId:'SYSTEM', response_object:'{\"data_name\":\"po\",\"field\":[{\"data_name\":\"qty\"}]}'})",
                    Map.of("m", metric, "app", metric + "App", "a", action));
        }
        // metricIds includes an unknown id; the second call asks by indicatorIds alone.
        JSONObject schemas = call("POST", KG + "metric/metricQuerySchema", "{\"metricIds\":[\"" + metric + "\",\"" + TENANT + "None\"]}").getJSONObject("response");
        JSONObject forwarded = call("POST", KG + "metric/metricQuerySchema", "{\"indicatorIds\":[\"" + metric + "\"]}").getJSONObject("response");
        // The link is dropped right after both calls, before asserting.
        system.getCollection("tenantAppRelation").deleteOne(new Document("tenantId", TENANT));
        // Both forms of the request give the same list for the metric.
        assertEquals(schemas.getJSONArray(metric), forwarded.getJSONArray(metric));
        JSONObject schema = schemas.getJSONArray(metric).getJSONObject(0);
        assertEquals(List.of(action, "{\"table\":\"po\"}", "E10", "qty"), List.of(schema.getString("actionId"), schema.getString("querySchema"), schema.getString("productLine"),
                schema.getJSONObject("response").getJSONArray("field").getJSONObject(0).getString("data_name")));
        // The unknown metric has no key at all, not an empty list.
        assertEquals(false, schemas.containsKey(TENANT + "None"));
    }

    /** atmc: the to-do page's setting: the tenant's own, else the platform's. */
    @Test
    void workbenchSettingIsTheTenantsElseThePlatforms() throws Exception {
        MongoClient mongo = MongoClients.create("mongodb://localhost:27017");
        // The tenant's own order setting, in the knowledgegraph database.
        mongo.getDatabase("knowledgegraph").getCollection("workbenchSetting").insertOne(new Document(Map.of("tenantId", TENANT, "pageCode", "project", "configType", "order",
                "condition", List.of(Map.of("aliasCode", TENANT, "enable", true)))));
        // The platform's filter setting is upserted with replaceOne, so reruns keep one document.
        mongo.getDatabase("knowledgegraphSystem").getCollection("workbenchSetting").replaceOne(new Document(Map.of("tenantId", "SYSTEM", "pageCode", "project", "configType", "filter")),
                new Document(Map.of("tenantId", "SYSTEM", "pageCode", "project", "configType", "filter", "condition", List.of(Map.of("aliasCode", "system", "enable", true)))),
                new com.mongodb.client.model.ReplaceOptions().upsert(true));
        // order finds the tenant's alias TENANT; filter, which the tenant lacks, falls back to
        // system.
        for (String[] expected : new String[][]{{"order", TENANT}, {"filter", "system"}}) {
            assertEquals(expected[1], call("GET", KG + "workbenchSetting/workbenchSetting?pageCode=project&configType=" + expected[0] + "&appCondition=", null)
                    .getJSONObject("response").getJSONArray("condition").getJSONObject(0).getString("aliasCode"));
        }
    }

    /** deployer-service: the tenants that initialised an app, with their versions; an app no tenant has finds none. */
    @Test
    void tenantsOfAnAppAreQueried() throws Exception {
        String app = TENANT + "Tq";
        MongoDatabase system = MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem");
        // A 1.0 tenant named 甲 linked to the app.
        system.getCollection("tenantEntity").insertOne(new Document(Map.of("tenantId", app + "T", "tenantName", "甲", "version", "1.0")));
        system.getCollection("tenantAppRelation").insertOne(new Document(Map.of("tenantId", app + "T", "appCode", app)));
        JSONObject tenant = call("GET", KG + "tenant/queryTenantByAppCode?appCode=" + app, null).getJSONArray("response").getJSONObject(0);
        assertEquals(List.of(app + "T", "甲", "1.0"), List.of(tenant.getString("tenantId"), tenant.getString("tenantName"), tenant.getString("version")));
        // An app with no tenant gives an empty list.
        assertEquals(0, call("GET", KG + "tenant/queryTenantByAppCode?appCode=" + app + "None", null).getJSONArray("response").size());
    }

    /** atdm: the apps of tasks, as atdm's recycle bin asks. */
    @Test
    void appsOfTasksAreRead() throws Exception {
        String app = TENANT + "Ac";
        MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem").getCollection("applicationRelation")
                .insertOne(new Document(Map.of("code", app + "T", "type", "task", "appCode", app, "version", "2.0", "tenantId", "SYSTEM")));
        // The task relation's appCode is answered for type task and the code.
        assertEquals(app, call("POST", KG + "App/ApplicationsByTypeAndCodes", "{\"type\":\"task\",\"codes\":[\"" + app + "T\"]}").getJSONArray("response").getJSONObject(0).getString("appCode"));
    }

    /** An app's decision models; a tenant disabling one keeps its own copy, the platform's stays; an unknown model is refused. */
    @Test
    void decisionModelIsDisabledForTheTenant() throws Exception {
        String model = TENANT + "Dm";
        var models = MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem").getCollection("decisionModel");
        // The platform's model is enabled.
        models.insertOne(new Document(Map.of("code", model, "application", model + "App", "enabled", true, "version", "2.0", "tenantId", "SYSTEM")));
        // isUse false disables the model for TENANT.
        call("POST", KG + "decision/BanModel", "{\"modelCode\":\"" + model + "\",\"isUse\":false}");
        JSONObject found = call("GET", KG + "decision/DecisionModelsByApp?appId=" + model + "App", null).getJSONArray("response").getJSONObject(0);
        // The tenant sees enabled false while the SYSTEM document stays true.
        assertEquals(List.of(model, false, true), List.of(found.getString("code"), found.getBoolean("enabled"),
                models.find(new Document(Map.of("code", model, "tenantId", "SYSTEM"))).first().getBoolean("enabled")));
        // SwitchAIAssistant with an unknown code is refused with 500.
        assertEquals(500, status("POST", KG + "decision/SwitchAIAssistant", "{\"code\":\"" + TENANT + "None\",\"isUse\":true}"));
    }

    /** A mechanism's quantity filter keeps the data that meets its business condition (datamap judges it); a condition on an unsupported type is refused. */
    @Test
    void dataIsFilteredByBusinessCondition() throws Exception {
        // Keeps rows whose qty is greater than 5: of 3 and 8, only 8 is left.
        String filter = "{\"dataList\":[{\"qty\":3},{\"qty\":8}],\"businessCondition\":{\"groups\":[{\"conditions\":[{\"left\":{\"data_name\":\"qty\",\"data_type\":\"number\"},"
                + "\"opType\":\"gt\",\"right\":{\"to\":{\"value\":\"5\"}}}]}]}}";
        assertEquals(List.of(Map.of("qty", 8)), call("POST", KG + "mechanismEnhancement/FilterByQuantity", filter).getJSONArray("response").toJavaList(Map.class));
        // datamap's filter with data_type blob is refused with 500.
        assertEquals(500, status("POST", DM + "mechanism/filterListByBusinessCondition", "{\"mechanismFilterDTO\":{\"dataList\":[{\"qty\":3}],\"groups\":[{\"conditions\":"
                + "[{\"left\":{\"data_name\":\"qty\",\"data_type\":\"blob\"},\"opType\":\"gt\"}]}]}}"));
    }

    /** The health check and the help echo answer what was sent, without a token. */
    @Test
    void healthcheckAndEchoAnswerWhatWasSent() throws Exception {
        // Sent through send, so no token; echoValue comes back as response.
        assertEquals("ping", JSON.parseObject(send(base + KG + "Healthcheck", "POST", "{\"echoValue\":\"ping\"}").body()).getString("response"));
        // The help echo answers the posted body as its response.
        assertEquals(Map.of("a", 1), JSON.parseObject(send(base + "/restful/standard/knowledgegraph/help/echo", "POST", "{\"a\":1}").body()).getJSONObject("response").getInnerMap());
    }

    /** deployer-service's mechanism compile: the app's mechanism becomes its graph (mechanism, components, the control logic). */
    @Test
    void mechanismsAreCompiledIntoTheirGraph() throws Exception {
        String mech = TENANT + "Mech";
        MongoDatabase system = MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem");
        // The mechanism, principle P and control C are seeded as three separate records.
        system.getCollection("mechanism").insertOne(new Document(Map.of("code", mech, "name", "缺料", "version", "2.0", "tenantId", "SYSTEM")));
        // The structure nests control C under principle P under the mechanism.
        system.getCollection("componentStructuredList").insertOne(new Document(Map.of("mechanismCode", mech, "type", "Mechanism", "version", "2.0", "tenantId", "SYSTEM",
                "components", List.of(Map.of("code", mech + "P", "type", "MechanismPrinciple", "subComponents", List.of(Map.of("code", mech + "C", "type", "MechanismControl")))))));
        // C's logic is kept in mechanismLogic.
        system.getCollection("mechanismLogic").insertOne(new Document(Map.of("code", mech + "C", "name", "控制", "type", "MechanismControl", "version", "2.0", "tenantId", "SYSTEM",
                "logic", Map.of("checkSource", Map.of("type", "taskSource", "target", mech + "T")))));
        call("POST", KG + "mechanismDesign/applyMechanisms", "{\"mechanismCodes\":[\"" + mech + "\"],\"application\":\"" + TENANT + "App\"}");
        try (Driver driver = GraphDatabase.driver("bolt://localhost:7687", AuthTokens.basic("neo4j", "neo4j"))) {
            // The path runs from the mechanism to P to C and on to a logic reached by a Link named
            // 映射, whose name is 控制.
            assertEquals(List.of("控制"), driver.session().run("MATCH (:Mechanism {code:$m})-[:Link]->(:MechanismComponent)-[:Link]->(:MechanismComponent {code:$c})-[:Link {name:'映射'}]->(l:MechanismLogic) "
                    + "RETURN l.name AS name", Map.of("m", mech, "c", mech + "C")).list(r -> r.get("name").asString()));
        }
    }

    /** A rebuild whose write fails (the second graph store unreachable) takes back its own nodes only; the earlier build's graph stays. */
    @Test
    void failedMechanismRebuildKeepsTheEarlierGraph() throws Exception {
        String mech = TENANT + "Mrb", apply = "{\"mechanismCodes\":[\"" + mech + "\"],\"application\":\"" + TENANT + "App\"}";
        MongoDatabase system = MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem");
        system.getCollection("mechanism").insertOne(new Document(Map.of("code", mech, "name", "缺料", "version", "2.0", "tenantId", "SYSTEM")));
        system.getCollection("componentStructuredList").insertOne(new Document(Map.of("mechanismCode", mech, "type", "Mechanism", "version", "2.0", "tenantId", "SYSTEM",
                "components", List.of(Map.of("code", mech + "P", "type", "MechanismPrinciple")))));
        // The first build succeeds and leaves the graph checked at the end.
        call("POST", KG + "mechanismDesign/applyMechanisms", apply);
        MechanismGraphService graph = SpringUtil.getBean(MechanismGraphService.class);
        // A session factory pointing at port 1, where its writes cannot connect.
        SessionFactory down = new SessionFactory(new BoltDriver(GraphDatabase.driver("bolt://localhost:1")));
        // Placed in the sessionFactory2 field, so the second write of the rebuild fails.
        ReflectionTestUtils.setField(graph, "sessionFactory2", down);
        try {
            assertEquals(500, status("POST", KG + "mechanismDesign/applyMechanisms", apply));
        } finally {
            // Cleared in finally, so later tests do not write through that factory.
            ReflectionTestUtils.setField(graph, "sessionFactory2", null);
            down.close();
        }
        try (Driver driver = GraphDatabase.driver("bolt://localhost:7687", AuthTokens.basic("neo4j", "neo4j"))) {
            // Only component P is linked and exactly one Mechanism node exists, so the failed
            // rebuild neither doubled nor removed the earlier graph.
            assertEquals(List.of(mech + "P"), driver.session().run("MATCH (:Mechanism {code:$m})-[:Link]->(c:MechanismComponent) RETURN DISTINCT c.code AS code", Map.of("m", mech))
                    .list(r -> r.get("code").asString()));
            assertEquals(1, driver.session().run("MATCH (m:Mechanism {code:$m}) RETURN count(m) AS n", Map.of("m", mech)).single().get("n").asInt());
        }
    }

    private static JSONObject call(String method, String path, String body) throws Exception {
        // Sends with the shared token, fails the test with the body as message unless the status
        // is 200, and parses the envelope.
        HttpResponse<String> response = request(method, path, body);
        assertEquals(200, response.statusCode(), response.body());
        return JSON.parseObject(response.body());
    }

    private static int status(String method, String path, String body) throws Exception {
        // Returns only the status code, for the refusal checks.
        return request(method, path, body).statusCode();
    }

    private static HttpResponse<String> request(String method, String path, String body) throws Exception {
        // A null body is sent as no body, for the GETs and DELETEs.
        return HTTP.send(HttpRequest.newBuilder(URI.create(base + path)).header("token", token).header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    private static HttpResponse<String> asTenant(String tenantToken, String path, String body) throws Exception {
        // Posts under KG with another tenant's token and returns the raw response without checking
        // its status.
        return HTTP.send(HttpRequest.newBuilder(URI.create(base + KG + path)).header("token", tenantToken).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static HttpResponse<String> send(String url, String method, String body) throws Exception {
        // No token; takes a full URL, for the services on port 9999 and calls made without signing
        // in.
        return HTTP.send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
                .method(method, HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static JSONObject gmc(String method, String path, String body) throws Exception {
        // Calls the services on port 9999 with the shared token in digi-middleware-auth-user and
        // parses the body, status unchecked.
        return JSON.parseObject(HTTP.send(HttpRequest.newBuilder(URI.create("http://localhost:9999" + path)).header("digi-middleware-auth-user", token)
                .header("Content-Type", "application/json").method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .build(), HttpResponse.BodyHandlers.ofString()).body());
    }

    /** Answers carry the texts of the message bundle: a cache delete its count, a renewal notice without an app its reason. */
    @Test
    void answersCarryTheMessageBundlesTexts() throws Exception {
        // One key under TENANT's own bundle prefix, so the count deleted below is 1.
        call("GET", KG + "ICacheService/SetData?key=knowledgegraph:SYSTEM:" + TENANT + "bundle:a&value=1", null);
        // The delete count message carries that 1.
        assertEquals("删除数量：1", call("DELETE", KG + "ICacheService/WithPattern?pattern=knowledgegraph:SYSTEM:" + TENANT + "bundle:*", null)
                .getJSONObject("response").getString("data"));
        // request is used because the answer is not 200; its errorMessage carries the reason.
        assertEquals("应用编码或租户id不能为空", JSON.parseObject(request("POST", KG + "tenant/AppRenewNotice", "{\"tenantId\":\"" + TENANT + "\"}").body())
                .getString("errorMessage"));
    }

    /** A config posted without tenant and status is saved enabled for the caller's tenant and announced as created. */
    @Test
    void monitorRuleConfigWithoutStatusIsSavedForTheCallersTenant() throws Exception {
        try (Driver driver = GraphDatabase.driver("bolt://localhost:7687", AuthTokens.basic("neo4j", "neo4j"))) {
            driver.session().run("CREATE (:MonitorRule {code:$c, version:'2.0', tenantId:'SYSTEM', category:'DATA'})", Map.of("c", TENANT + "MS"));
        }
        // No tenantId and no status in the body.
        JSONObject saved = call("POST", KG + "monitorRuleConfig", "{\"monitorRuleId\":\"" + TENANT + "MS\",\"productName\":\"p1\"}").getJSONObject("response");
        JSONObject message = JSON.parseObject(saved.getString("sendMessage"));
        // The message names the caller's tenant, CREATED and enableStatus Y; the stored status is
        // 1.
        assertEquals(List.of(TENANT, "CREATED", "Y"), List.of(message.getString("tenantId"), message.getString("changeType"), message.getString("enableStatus")));
        assertEquals(1, call("GET", KG + "monitorRuleConfig?tenantCode=" + TENANT + "&code=" + TENANT + "MS", null).getJSONObject("response").getInteger("status"));
    }

    /** An intersection keeps a target that one source reaches along two paths and the other source along one. */
    @Test
    void inferenceIntersectionKeepsATargetReachedTwice() throws Exception {
        try (Driver driver = GraphDatabase.driver("bolt://localhost:7687", AuthTokens.basic("neo4j", "neo4j"))) {
            // S1 reaches T2 directly and through a KgStep; S2 reaches T2 directly.
            driver.session().run("CREATE (s:KgSource {code:$s})-[:Uses]->(t:KgTarget {code:$t}), (s)-[:Uses]->(:KgStep)-[:Uses]->(t), (:KgSource {code:$s2})-[:Uses]->(t)",
                    Map.of("s", TENANT + "S1", "s2", TENANT + "S2", "t", TENANT + "T2"));
        }
        // The same parameter, with depth -1, is formatted once for each source.
        String param = "{\"source\":{\"label\":\"KgSource\",\"code\":\"%s\"},\"relationship\":\"Uses\",\"depth\":-1,\"target\":{\"label\":\"KgTarget\"}}";
        JSONArray found = call("POST", "/restful/standard/knowledgegraph/pocInference/queryInference", "{\"mergeStrategy\":\"intersection\",\"inferenceParams\":["
                + String.format(param, TENANT + "S1") + "," + String.format(param, TENANT + "S2") + "]}").getJSONArray("response");
        // T2 is listed once, though S1 reaches it along two paths.
        assertEquals(List.of(TENANT + "T2"), found.stream().map(f -> ((JSONObject) f).getString("code")).toList());
    }

    /** A scene map posted for creation is stored in the graph with its show settings. */
    @Test
    void sceneMapIsCreated() throws Exception {
        String scene = TENANT + "Scn";
        // Created through the endpoint only; the graph is then read directly.
        call("POST", KG + "scene/CreateSceneMaps", "{\"code\":\"" + scene + "\",\"sceneTitle\":\"库存\",\"showType\":[\"table\"]}");
        try (Driver driver = GraphDatabase.driver("bolt://localhost:7687", AuthTokens.basic("neo4j", "neo4j"))) {
            // showType is stored as the JSON text of the list.
            assertEquals(List.of("[\"table\"]"), driver.session().run("MATCH (n:ReportScene {code:$c}) RETURN n.showType AS t", Map.of("c", scene)).list(r -> r.get("t").asString()));
        }
    }

    /** The decision objects of a task whose page has no task-detail states are its page's fields. */
    @Test
    void decisionObjectsOfATaskWithoutDetailStates() throws Exception {
        String task = TENANT + "Dob", action = "q_" + TENANT + "Dob";
        try (Driver driver = GraphDatabase.driver("bolt://localhost:7687", AuthTokens.basic("neo4j", "neo4j"))) {
            // An action whose response is po with field qty.
            driver.session().run("CREATE (:Action {actionId:$a, actionName:'查询', version:'2.0', tenantId:'SYSTEM', response_object:'{\"data_name\":\"po\",\"field\":[{\"data_name\":\"qty\"}]}'})",
                    Map.of("a", action));
        }
        MongoDatabase datamap = MongoClients.create("mongodb://localhost:27017").getDatabase("datamap");
        datamap.getCollection("task").insertOne(new Document(Map.of("code", task, "pageCode", task + "PV", "version", "2.0", "tenantId", "SYSTEM")));
        // The page view's task-detail page has no states.
        datamap.getCollection("pageView").insertOne(new Document(Map.of("code", task + "PV", "version", "2.0", "tenantId", "SYSTEM",
                "dataSources", Map.of("ds", Map.of("actionId", action)), "pages", Map.of("task-detail", Map.of()))));
        JSONObject fields = call("POST", DM + "generic/decisionObjectList", "{\"code\":\"" + task + "\"}").getJSONArray("response").getJSONObject(0);
        // The answer names data source ds, with the action's response field qty.
        assertEquals(List.of("ds", "qty"), List.of(fields.getString("data_name"), fields.getJSONArray("field").getJSONObject(0).getString("data_name")));
    }

    /** Two tasks on one page view both get its pages in the batch details, each with its own names. */
    @Test
    void taskDetailsOfTasksSharingAPageView() throws Exception {
        String task = TENANT + "Td";
        MongoDatabase datamap = MongoClients.create("mongodb://localhost:27017").getDatabase("datamap");
        // Two tasks with different zh_CN names share one page view.
        for (String name : List.of("甲", "乙")) {
            datamap.getCollection("task").insertOne(new Document(Map.of("code", task + name, "pageCode", task + "PV", "version", "2.0", "tenantId", "SYSTEM",
                    "lang", Map.of("name", Map.of("zh_CN", name)))));
        }
        datamap.getCollection("pageView").insertOne(new Document(Map.of("code", task + "PV", "version", "2.0", "tenantId", "SYSTEM",
                "lang", Map.of("title", Map.of("zh_CN", "详情")), "pages", Map.of("task-detail", Map.of("layout", List.of())))));
        // The answer is keyed by task code.
        JSONObject details = call("POST", DM + "batch/taskDetails", "{\"codes\":[\"" + task + "甲\",\"" + task + "乙\"],\"pageCode\":\"task-detail\"}").getJSONObject("response");
        // Each task gets the pages and keeps its own name.
        assertEquals(List.of(true, true, "甲", "乙"), List.of(details.getJSONObject(task + "甲").containsKey("pages"), details.getJSONObject(task + "乙").containsKey("pages"),
                details.getJSONObject(task + "甲").getJSONObject("lang").getJSONObject("name").getString("zh_CN"),
                details.getJSONObject(task + "乙").getJSONObject("lang").getJSONObject("name").getString("zh_CN")));
    }

    /** The execution path of an action whose object parameter has no child fields. */
    @Test
    void executionPathOfAnActionWithAnEmptyObjectParameter() throws Exception {
        String action = "f_" + TENANT + "Obj";
        try (Driver driver = GraphDatabase.driver("bolt://localhost:7687", AuthTokens.basic("neo4j", "neo4j"))) {
            // h is an object parameter with no field list.
            driver.session().run("CREATE (:Action:FormulaAction {actionId:$a, expression:'a', target:'sum', version:'2.0', tenantId:'SYSTEM', "
                    + "request_parameters:'[{\"data_name\":\"a\",\"data_type\":\"numeric\"},{\"data_name\":\"h\",\"data_type\":\"object\"}]', "
                    + "response_object:'{\"data_name\":\"sum\",\"data_type\":\"numeric\"}'})", Map.of("a", action));
        }
        // Only a is present.
        JSONObject path = call("POST", KG + "Action/QueryExecutionPath", "{\"actionId\":\"" + action + "\",\"tenantId\":\"" + TENANT + "\",\"existingActionParams\":[\"a\"]}").getJSONObject("response");
        // The path still comes back, with a as $.a.
        assertEquals(List.of(action, "$.a"), List.of(path.getJSONArray("actions").getJSONObject(0).getString("actionId"),
                path.getJSONArray("actions").getJSONObject(0).getJSONArray("params").getJSONObject(0).getString("name")));
    }

    /** A report's data characteristics offer the dictionary's options of an enum field, an entry without a description too. */
    @Test
    void dataCharacteristicsOfferDictionaryOptions() throws Exception {
        String report = TENANT + "Dc", key = TENANT + "DcUnit";
        MongoDatabase system = MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem");
        // The dictionary entry has no description field.
        system.getCollection("dictionary").insertOne(new Document(Map.of("key", key, "code", "kg", "value", "公斤")));
        // The action's request: parameter p with field unit naming the dictionary key through
        // enum_key.
        system.getCollection("actionMetadata").insertOne(new Document(Map.of("actionId", report + "A", "tenantId", "SYSTEM",
                "request", Map.of("parameters", List.of(Map.of("data_name", "p", "field", List.of(Map.of("data_name", "unit", "enum_key", key))))))));
        // The report's condition-detail page submits that action.
        system.getCollection("activityConfigs").insertOne(new Document(Map.of("code", report, "version", "2.0",
                "pages", Map.of("condition-detail", Map.of("submitActions", List.of(Map.of("actionId", report + "A")))))));
        JSONObject unit = call("GET", DM + "statement/dataCharacteristic?tenantId=" + TENANT + "&statementCode=" + report, null).getJSONObject("response")
                .getJSONArray("list").getJSONObject(0);
        // paramPath is unit alone, and the option's title is the entry's value.
        assertEquals(List.of("unit", "公斤"), List.of(unit.getString("paramPath"), unit.getJSONArray("options").getJSONObject(0).getString("title")));
    }

    /** An equality or inequality check of two string fields compares the fields' values. */
    @Test
    void stringEqualityCheckComparesFieldValues() throws Exception {
        MechanismVariable left = new MechanismVariable();
        left.setData_name("planNo");
        left.setData_type("string");
        // right has no data_type set.
        MechanismVariable right = new MechanismVariable();
        right.setData_name("receivedNo");
        CheckWidget check = new CheckWidget();
        check.setLeft(left);
        check.setRight(right);
        // The handlers' expressions are evaluated as JavaScript, with the two field names bound to
        // values.
        ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();
        engine.put("planNo", "PO-1");
        engine.put("receivedNo", "PO-1");
        // With both values PO-1 the equality check is true and the inequality check false.
        assertEquals(true, engine.eval(SpringUtil.getBean(EqCheckHandler.class).expression(check)));
        assertEquals(false, engine.eval(SpringUtil.getBean(NotCheckHandler.class).expression(check)));
    }

    /** An open-window decision part is written into the Cypher as its decision's node. */
    @Test
    void openWindowDecisionPartGeneratesItsNode() {
        OpenWindowDecision decision = new OpenWindowDecision();
        decision.setTaskCode(TENANT + "Ow");
        ActionOpenWindowDecisionPart part = new ActionOpenWindowDecisionPart();
        part.setCode("ActionOpenWindowDecision");
        part.setOpenWindowDecision(decision);
        // A fresh context, so its Cypher and named parameters hold only this part.
        MechanismParseContext context = new MechanismParseContext();
        SpringUtil.getBean(ActionOpenWindowDecisionParser.class).generateCypher(context, part, "logic");
        // The Cypher creates w0 and links it from logic; named parameter w0 holds the decision's
        // fields, taskCode included.
        assertEquals(List.of(" CREATE (w0:OpenWindowDecision) SET w0 = $w0 CREATE (logic)-[:Contains]->(w0)", TENANT + "Ow"),
                List.of(context.getCypherSb().toString(), ((Map<?, ?>) context.getNamedParams().get("w0")).get("taskCode")));
    }

    /** A limit ability whose reminder rule cannot be stored (the preset library unreachable) fails to apply instead of returning as applied. */
    @Test
    void limitAbilityWhoseReminderRuleIsNotStoredFailsToApply() throws Exception {
        LimitAbilityHandler handler = SpringUtil.getBean(LimitAbilityHandler.class);
        // reminderLimitHandler and its presetLibraryService are reached through reflection.
        Object reminder = ReflectionTestUtils.getField(handler, "reminderLimitHandler");
        Object library = ReflectionTestUtils.getField(reminder, "presetLibraryService");
        PresetLibraryService down = new PresetLibraryService();
        // Port 1 with a 500 ms server selection timeout, so the store fails quickly.
        MongoClient unreachable = MongoClients.create("mongodb://localhost:1/?serverSelectionTimeoutMS=500");
        ReflectionTestUtils.setField(down, "mongoTemplate", new MongoTemplate(unreachable, "preset"));
        SourceWidget source = new SourceWidget();
        source.setType("dataEntrySource");
        source.setTarget(TENANT + "Lim");
        LimitTaskActionPlan plan = new LimitTaskActionPlan();
        plan.setType("reminderPlan");
        SingleStrategyWidget strategy = new SingleStrategyWidget();
        strategy.setPositiveTarget(plan);
        LimitAbilityBo ability = new LimitAbilityBo();
        ability.setCode(TENANT + "Lim");
        ability.setCheckSource(source);
        ability.setStrategies(List.of(strategy));
        BindingContext context = new BindingContext();
        context.setTenantId(TENANT);
        context.setPluginId(TENANT + "Plg");
        // The swap is made just before apply, inside the try whose finally restores it.
        ReflectionTestUtils.setField(reminder, "presetLibraryService", down);
        try {
            // The Mongo failure comes out of apply instead of being absorbed.
            assertThrows(DataAccessResourceFailureException.class, () -> handler.apply(ability, context));
        } finally {
            // The original library is put back and the client closed.
            ReflectionTestUtils.setField(reminder, "presetLibraryService", library);
            unreachable.close();
        }
    }

    /** Index suggestions of a join of po and po_item give each table its own columns only, though one name holds the other. */
    @Test
    void indexSuggestionsGiveEachTableItsOwnColumns() throws Exception {
        Map<String, String> aliases = new HashMap<>();
        Set<String> columns = new LinkedHashSet<>();
        // The walk over the parsed select fills the alias map and the column set.
        SQLIndexSuggestionUtils.extractTablesWithAlias(((Select) CCJSqlParserUtil.parse("select o.id from po o join po_item i on o.id = i.po_id")).getSelectBody(), aliases, columns);
        // po gets po.id and po_item gets po_item.po_id, though po is a prefix of po_item.
        assertEquals(List.of("po.id", "po_item.po_id"), SQLIndexSuggestionUtils.getOptimizationSuggestions(List.of("po", "po_item"), aliases, new ArrayList<>(columns)));
    }

    /** A task code published in two versions is found, without tenant, as one task. */
    @Test
    void taskOfACodeInTwoVersionsIsFoundWithoutTenant() throws Exception {
        String task = TENANT + "Tv";
        try (Driver driver = GraphDatabase.driver("bolt://localhost:7687", AuthTokens.basic("neo4j", "neo4j"))) {
            // The same code at versions 1.0 and 2.0.
            driver.session().run("CREATE (:Task {code:$c, version:'1.0', tenantId:'SYSTEM'}), (:Task {code:$c, version:'2.0', tenantId:'SYSTEM'})", Map.of("c", task));
        }
        // findTaskNoTenantId returns one task for the code, with no tenant given.
        assertEquals(task, SpringUtil.getBean(TaskRepository.class).findTaskNoTenantId(task).getCode());
    }
}

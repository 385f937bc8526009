/*
 * Exercises deployer-service over HTTP and through its scheduled beans, inside a SpringBootTest on
 * a random port. A static DynamicPropertySource method starts the apimgmt, knowledgegraph, uibot,
 * atdm and atmc programs before the context and passes their addresses as module.* properties;
 * @AfterAll stops them. Each test gets a fresh eight-character run and tenant, and a token from a
 * login in @BeforeEach. Most requests go through call, which adds the token, auth-user and
 * routerKey headers and parses the reply with fastjson. await polls for effects that appear later.
 * Results are checked in the HTTP answers and directly in MongoDB, Neo4j, DMC, the services on
 * port 9999 and small in-test HttpServers.
 */
package com.drarenor.athena.athena_deployer_service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.drarenor.athena.athena_deployer_service.dao.KmDeployRecordMongoDao;
import com.drarenor.athena.athena_deployer_service.domain.kmDeployer.KmDeployRecord;
import com.drarenor.athena.athena_deployer_service.http.km.dto.SwitchAppReqDto;
import com.drarenor.athena.athena_deployer_service.schedule.DmcSchedule;
import com.drarenor.athena.athena_deployer_service.schedule.KmDeployRecordCheckSchedule;
import com.drarenor.athena.athena_deployer_service.service.dmc.DmcService;
import com.drarenor.athena.knowledgegraph.KnowledgeGraphJar;
import com.drarenor.athena.knowledgegraph.ProgramJar;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bson.Document;
import org.neo4j.driver.Driver;
import org.neo4j.driver.Record;
import org.neo4j.driver.Session;
import org.neo4j.driver.Values;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Tests of deployer-service through its HTTP layer and scheduled beans, against the stubs/ backends
 * (Mongo 27017, Neo4j 7687, Redis 6379, platform stand-in 9999), with the knowledgegraph program (019's built jar) as KM.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DeployerServiceJobsTest {

    /**
     * Bound to the random server port, so call and userExists pass plain paths; absolute URLs to
     * knowledgegraph or apimgmt go through it as they are.
     */
    @Autowired
    private TestRestTemplate rest;

    /**
     * Used to insert KM deploy records straight into MongoDB and to read back the records the
     * deploy endpoints write.
     */
    @Autowired
    private KmDeployRecordMongoDao kmDeployRecordMongoDao;

    /**
     * Called directly by failsTimedOutKmRecord, so that test need not wait for a scheduled run.
     */
    @Autowired
    private KmDeployRecordCheckSchedule kmDeployRecordCheckSchedule;

    /**
     * Called directly by refreshesDmcToken to make DMC sign-in happen on demand.
     */
    @Autowired
    private DmcSchedule dmcSchedule;

    @Autowired
    private DmcService dmcService;

    /**
     * The application's own Neo4j driver, used to read the graph nodes that endpoints create or
     * change.
     */
    @Autowired
    private Driver driver;

    /**
     * The compile.zipPath setting, the only folder downloadFile is expected to write into.
     */
    @Value("${compile.zipPath}")
    private String compileZipPath;

    private static KnowledgeGraphJar knowledgegraph;
    private static ProgramJar apimgmt;
    private static final List<ProgramJar> jars = new ArrayList<>();

    /**
     * The start order follows the dependencies: apimgmt first, because knowledgegraph gets its
     * domain as apimgmtUrl; then uibot and atdm, which point at knowledgegraph; then atmc, which
     * needs uibot's and atdm's domains with a trailing slash. The registry takes suppliers, so
     * each domain is read when the context resolves the property.
     */
    @DynamicPropertySource
    static void startKnowledgegraph(DynamicPropertyRegistry registry) throws Exception {
        apimgmt = new ProgramJar("037_apimgmt/target/apimgmt-1.0.0-SNAPSHOT.jar", "apimgmt.log",
                "--spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/apimgmt_test?createDatabaseIfNotExist=true");
        knowledgegraph = new KnowledgeGraphJar("knowledgegraph.log", "--apimgmtUrl=" + apimgmt.domain);
        registry.add("module.km.domain", () -> knowledgegraph.domain);
        registry.add("module.apimgmt.domain", () -> apimgmt.domain);
        ProgramJar uibot = new ProgramJar("110_uibot/target/uibot-1.0.0-SNAPSHOT.jar", "uibot.log", "--themeMap.domainUri=" + knowledgegraph.domain);
        ProgramJar atdm = new ProgramJar("045_atdm/target/atdm-1.0.0-SNAPSHOT.jar", "atdm.log", "--themeMap.uri=" + knowledgegraph.base);
        ProgramJar atmc = new ProgramJar("056_atmc/target/athena-atmc-1.0.0-SNAPSHOT-exec.jar", "atmc.log", "--uibot.uri=" + uibot.domain + "/",
                "--atdm.uri=" + atdm.domain + "/", "--themeMap.uri=" + knowledgegraph.base);
        jars.addAll(List.of(uibot, atdm, atmc, apimgmt));
        // Waits on /api/env of each program in the list before the context starts; knowledgegraph
        // is not in this list.
        for (ProgramJar jar : jars) {
            jar.ready("/api/env");
        }
        // atmc's domain is registered only after every listed program has answered as ready.
        registry.add("module.atmc.domain", () -> atmc.domain);
    }

    @AfterAll
    static void stopKnowledgegraph() {
        knowledgegraph.stop();
        jars.forEach(ProgramJar::stop);
    }

    /**
     * An instance field, and JUnit 5 creates a new instance for each test method, so every test
     * gets its own run, tenant and user names.
     */
    private final String run = UUID.randomUUID().toString().substring(0, 8);
    private final String tenantId = "depT-" + run;
    private String token;

    /**
     * Logs in the user depU-run to the test's tenant. userExists and the integration-token test
     * rely on this user having signed in.
     */
    @BeforeEach
    void login() {
        Map<String, Object> body = Map.of("tenantId", tenantId, "userId", "depU-" + run, "passwordHash", "h", "identityType", "token");
        token = (String) new RestTemplate().postForObject("http://localhost:9999/api/iam/v2/identity/login", body, Map.class).get("token");
        assertNotNull(token);
    }

    /**
     * Sends the body as a fastjson string with JSON content type; a null body sends an empty
     * entity, as for the GET calls. Every call carries the same token under two headers, plus the
     * tenant as routerKey, so the service sees the caller's tenant. The reply text is parsed into
     * a JSONObject.
     */
    private JSONObject call(HttpMethod method, String path, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("token", token);
        headers.add("digi-middleware-auth-user", token);
        headers.add("routerKey", tenantId);
        String res = rest.exchange(path, method, new HttpEntity<>(body == null ? null : JSON.toJSONString(body), headers), String.class).getBody();
        return JSON.parseObject(res);
    }

    /**
     * Uses 50 tries, which at 200 ms a try is about 10 seconds of waiting.
     */
    private static <T> T await(Supplier<T> probe) throws InterruptedException {
        return await(probe, 50);
    }

    /**
     * Returns the first non-null value of the probe, or null once all tries are spent. A probe
     * signals "not yet" by returning null, so callers map a true flag to null in order to wait
     * until it turns false.
     */
    private static <T> T await(Supplier<T> probe, int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            T value = probe.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(200);
        }
        return null;
    }

    /** executeBson writes the documents into the named database, executeCqlTrans runs the cypher. */
    @Test
    void executesBsonAndCql() {
        // A code of 0 is the service's success answer and -1 its refusal, throughout these tests.
        // The collection is named after the run so the count sees only this test's documents.
        JSONObject bson = call(HttpMethod.POST, "/deploy/executeBson", Map.of("dbName", "deployer_test", "collectionName", "bson_" + run,
                "documentList", List.of(Map.of("code", "a"), Map.of("code", "b"))));
        assertEquals(0, bson.getIntValue("code"));
        try (MongoClient client = MongoClients.create("mongodb://localhost:27017")) {
            assertEquals(2, client.getDatabase("deployer_test").getCollection("bson_" + run).countDocuments());
        }
        // An empty documentList must still be answered with code 0, not refused.
        assertEquals(0, call(HttpMethod.POST, "/deploy/executeBson", Map.of("dbName", "deployer_test", "collectionName", "bson_" + run,
                "documentList", List.of())).getIntValue("code"));

        // The endpoint takes a list of cql/params pairs; a cut-off MERGE statement must be refused
        // with -1.
        JSONObject badCql = call(HttpMethod.POST, "/deploy/executeCqlTrans", List.of(Map.of("cql", "MERGE (n:", "params", Map.of())));
        assertEquals(-1, badCql.getIntValue("code"));
    }

    /** Copying an app's version to another flags that app's record in the application collection as copied, not another app's. */
    @Test
    void copyFlagsTheCopiedApp() {
        String app = "app-" + run, other = "other-" + run;
        try (MongoClient client = MongoClients.create("mongodb://localhost:27017")) {
            MongoCollection<Document> apps = client.getDatabase("deployer").getCollection("application");
            // Only the other app is seeded, flagged false. The copy must leave it alone and write
            // copied=true for the app it copies.
            apps.insertOne(new Document("application", other).append("copied", false));
            JSONObject res = call(HttpMethod.POST, "/application/copy", Map.of("application", app, "oldVersion", "1.0", "newVersion", "2.0",
                    "publishDbMongoData", List.of()));
            assertEquals(0, res.getIntValue("code"), res.toString());
            // Sorting by application name lists "app-…" before "other-…", which fixes the order of
            // the expected pair.
            assertEquals(List.of(app + "/true", other + "/false"), apps.find(new Document("application", new Document("$in", List.of(app, other))))
                    .sort(new Document("application", 1)).map(d -> d.getString("application") + "/" + d.getBoolean("copied")).into(new ArrayList<>()));
        }
    }

    /** Switching a tenant to a version creates its tenant node at that version. */
    @Test
    void switchesTenantVersion() {
        JSONObject res = call(HttpMethod.POST, "/deploy/switchVersion",
                Map.of("tenantIdList", List.of(tenantId), "version", "1.0", "application", "app-" + run, "commonApp", false));
        assertEquals(0, res.getIntValue("code"));
        try (Session session = driver.session()) {
            // Reads the version straight from the graph; exactly one TenantEntity node with the
            // tenant's id must exist.
            List<Record> tenants = session.run("MATCH (t:TenantEntity {tenantId: $id}) RETURN t.version AS v", Values.parameters("id", tenantId)).list();
            assertEquals(1, tenants.size());
            assertEquals("1.0", tenants.get(0).get("v").asString());
        }
    }

    /** A tenant linked to an app in the graph is listed as authorised, unless excluded. */
    @Test
    void listsTenantsAuthorisedForApp() {
        String app = "app-" + run;
        // Seeds the graph through the service's own cypher endpoint: the tenant and the app at
        // version 1.0, linked by USE.
        JSONObject cql = call(HttpMethod.POST, "/deploy/executeCqlTrans", List.of(Map.of(
                "cql", "MERGE (t:TenantEntity {tenantId: $tenantId, version: '1.0'}) MERGE (a:AppEntity {code: $app, version: '1.0'}) MERGE (t)-[:USE]->(a)",
                "params", Map.of("tenantId", tenantId, "app", app))));
        assertEquals(0, cql.getIntValue("code"));

        // tenantIds is the exclusion list. Excluding only "other" leaves the linked tenant in the
        // answer; excluding the tenant itself empties it.
        JSONObject found = call(HttpMethod.POST, "/tenant/getAuthAppTenantIdList",
                Map.of("application", app, "tenantVersion", "1.0", "tenantIds", List.of("other")));
        assertEquals(List.of(tenantId), found.getJSONArray("data").toJavaList(String.class));

        JSONObject excluded = call(HttpMethod.POST, "/tenant/getAuthAppTenantIdList",
                Map.of("application", app, "tenantVersion", "1.0", "tenantIds", List.of(tenantId)));
        assertTrue(excluded.getJSONArray("data").isEmpty());
    }

    /** The app's modules go into its GMC commodity; a user who signed in to the tenant is found in it, another is not. */
    @Test
    void updatesGmcModulesAndFindsTenantUser() {
        String app = "app-" + run;
        // The commodity must exist before its modules are updated, so it is created first.
        assertEquals(0, call(HttpMethod.POST, "/gmc/createGmcCommodity", Map.of("appCode", app, "appName", "Deploy test")).getIntValue("code"));
        JSONObject updated = call(HttpMethod.POST, "/tenant/updateGmcMoudle", Map.of("application", app, "tenantId", tenantId, "needButtonAuth", false,
                "assignmentList", List.of(Map.of("code", "m1", "name", "Module 1")), "appJson", Map.of("code", app, "name", "Deploy test")));
        assertEquals(0, updated.getIntValue("code"));
        JSONObject modules = call(HttpMethod.GET, "/gmc/gmcGoodInfo/" + app, null).getJSONObject("data").getJSONObject("modules");
        // The assignment's name comes back as the first entry of the commodity's modules.actions.
        assertEquals("Module 1", modules.getJSONArray("actions").getJSONObject(0).getString("name"));

        // The answer is the raw body "true" or "false". depU-run signed in to the tenant in
        // @BeforeEach; nobody-run never did.
        assertEquals("true", userExists("depU-" + run));
        assertEquals("false", userExists("nobody-" + run));
    }

    /**
     * Sends only the auth-user header. The tenant and user fill the {t} and {u} URI template
     * variables.
     */
    private String userExists(String userId) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user", token);
        return rest.exchange("/tenant/currentUserExistInTenant?tenantId={t}&userId={u}", HttpMethod.GET, new HttpEntity<>(headers), String.class,
                tenantId, userId).getBody();
    }

    /** A tenant sent to the policy batch without an option has the activities granted to all its users, as option 1. */
    @Test
    void policyBatchTakesATenantWithoutOption() {
        // The tenant entry has a tenantSid but no option field; the batch must still succeed with
        // the fixed success message.
        JSONObject res = call(HttpMethod.POST, "/tenant/policyBatchAdd", Map.of("applicationDataList", List.of(Map.of("appId", "app-" + run)),
                "moduleId", "m1", "activityList", List.of(Map.of("code", "a1")), "tenantUsers", List.of(Map.of("tenantId", tenantId, "tenantSid", 1))));
        assertEquals(List.of(0, "Enable authorization successfully"), List.of(res.getIntValue("code"), res.getString("msg")), res.toString());
    }

    /** An app registered as a GMC commodity is read back by its code. */
    @Test
    void registersGmcCommodity() {
        String app = "app-" + run;
        // Before creation the commodity lookup returns no data, which shows the code is not
        // already registered.
        assertNull(call(HttpMethod.GET, "/gmc/gmcGoodInfo/" + app, null).get("data"));

        JSONObject created = call(HttpMethod.POST, "/gmc/createGmcCommodity", Map.of("appCode", app, "appName", "Deploy test"));
        assertEquals(0, created.getIntValue("code"));
        JSONObject info = call(HttpMethod.GET, "/gmc/gmcGoodInfo/" + app, null).getJSONObject("data");
        assertEquals(app, info.getString("code"));
        assertEquals("Deploy test", info.getString("name"));

        // A request without appCode is refused with -1.
        assertEquals(-1, call(HttpMethod.POST, "/gmc/createGmcCommodity", Map.of("appName", "no code")).getIntValue("code"));
    }

    /** A recorded model publish makes the same schema need no publish, a changed one does. */
    @Test
    void recordsModulePublish() throws InterruptedException {
        JSONObject schema = JSONObject.parseObject("{\"fields\":[\"a\"]}");
        Map<String, Object> record = Map.of("targetTenantId", tenantId, "application", "app-" + run, "code", "model1",
                "sourceType", "MODEL_DRIVEN", "serviceCode", "svc", "modelSchema", schema);
        // Records a publish of model1 for the tenant with the schema {fields:[a]}.
        assertEquals(0, call(HttpMethod.POST, "/modulePublish/record", record).getIntValue("code"));

        Map<String, Object> check = Map.of("targetTenantId", tenantId, "application", "app-" + run, "code", "model1",
                "serviceCode", "svc", "modelSchema", schema);
        // Retries while the check still answers true, in case the recorded publish becomes visible
        // only later; FALSE means the same schema needs no publish.
        Boolean same = await(() -> call(HttpMethod.POST, "/modulePublish/checkIsNeedPublish", check).getBoolean("data") ? null : Boolean.FALSE);
        assertEquals(Boolean.FALSE, same);

        Map<String, Object> changed = Map.of("targetTenantId", tenantId, "application", "app-" + run, "code", "model1",
                "serviceCode", "svc", "modelSchema", Map.of("fields", List.of("a", "b")));
        // Adding field "b" makes the schema differ from the recorded one, so a publish is needed
        // again.
        assertTrue(call(HttpMethod.POST, "/modulePublish/checkIsNeedPublish", changed).getBoolean("data"));
    }

    /** Message centre to DAP and mobile publish: what deployer-service sends is what EMC and the mobile platform then hold. */
    @Test
    void messageCentreAndMobilePublishReachThePlatform() {
        String app = "app-" + run;
        assertEquals(0, call(HttpMethod.POST, "/publish/sync/syncMessageCenterToDap", Map.of("appCode", app, "version", "1.0")).getIntValue("code"));
        // Reads back what EMC holds for the app on port 9999; the version sent in the sync must be
        // there.
        JSONObject emc = JSON.parseObject(new RestTemplate().getForObject("http://localhost:9999/api/emc/v2/config/adp?appCode=" + app, String.class));
        assertEquals("1.0", emc.getJSONObject("data").getString("version"));
        // The publish answer is not asserted; the effect is checked by reading the mobile
        // platform's application record.
        call(HttpMethod.POST, "/mobileDesign/publish", Map.of("operate", "publish", "appCode", app, "tenantIdList", List.of(tenantId)));
        JSONObject mobile = JSON.parseObject(new RestTemplate().getForObject("http://localhost:9999/mobile/v1/openapi/designer/application?appCode=" + app, String.class));
        assertEquals(List.of(tenantId), mobile.getJSONObject("data").getJSONArray("tenantIdList").toJavaList(String.class));
    }

    /** Without a schema the edit time decides: edited before the recorded publish needs none, edited after does. */
    @Test
    void comparesEditDateWithoutSchema() throws InterruptedException {
        // The record carries no modelSchema, so the checks below have only editDate to compare
        // against the time of the record.
        Map<String, Object> record = Map.of("targetTenantId", tenantId, "application", "app-" + run, "code", "model2",
                "sourceType", "MODEL_DRIVEN", "serviceCode", "svc");
        assertEquals(0, call(HttpMethod.POST, "/modulePublish/record", record).getIntValue("code"));

        // An edit date in 2000 is before the record, so the check must settle to FALSE (no publish
        // needed).
        Map<String, Object> before = Map.of("application", "app-" + run, "code", "model2", "serviceCode", "svc", "editDate", "2000-01-01 00:00:00");
        assertEquals(Boolean.FALSE, await(() -> call(HttpMethod.POST, "/modulePublish/checkIsNeedPublish", before).getBoolean("data") ? null : Boolean.FALSE));
        // An edit date in 2999 is after any record, so a publish is needed.
        Map<String, Object> after = Map.of("application", "app-" + run, "code", "model2", "serviceCode", "svc", "editDate", "2999-01-01 00:00:00");
        assertTrue(call(HttpMethod.POST, "/modulePublish/checkIsNeedPublish", after).getBoolean("data"));
        // A code with no record at all needs a publish, even with an early edit date.
        Map<String, Object> unknown = Map.of("application", "app-" + run, "code", "model-none", "serviceCode", "svc", "editDate", "2000-01-01 00:00:00");
        assertTrue(call(HttpMethod.POST, "/modulePublish/checkIsNeedPublish", unknown).getBoolean("data"));
    }

    /** An executing KM record older than 15 minutes is marked failed and reported to its deployer; a young one waits. */
    @Test
    void failsTimedOutKmRecord() throws Exception {
        // The in-test server plays the deployer. It stores each request body it gets in a queue of
        // capacity 10 and answers code 0.
        BlockingQueue<String> reports = new ArrayBlockingQueue<>(10);
        // Port 0 binds a free port; the record's deployerDomain is built from the port actually
        // bound.
        HttpServer deployer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        deployer.createContext("/athenadeployer/deploy/v3/changeKmDataPublishStatus", exchange -> {
            reports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] ok = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        deployer.start();
        try {
            String domain = "http://localhost:" + deployer.getAddress().getPort();
            // Created 20 × 60 × 1000 = 1 200 000 ms ago, past the 15-minute limit. The young
            // record is created now, well inside it.
            KmDeployRecord old = record("old-" + run, domain, new Date(System.currentTimeMillis() - 20 * 60 * 1000));
            KmDeployRecord young = record("young-" + run, domain, new Date());

            // Runs the check once, synchronously from the test's view. The report may reach the
            // server later, hence the timed poll below.
            kmDeployRecordCheckSchedule.run();

            // Waits up to 10 seconds for the first report; it must name the old record and the
            // status "fail".
            JSONObject report = JSON.parseObject(reports.poll(10, TimeUnit.SECONDS));
            assertEquals("old-" + run, report.getString("deployLogId"));
            assertEquals("fail", report.getString("status"));
            // Both records are asked for by application and deployNo; finishStatus must be true
            // for the old one and false for the young one.
            JSONArray status = call(HttpMethod.POST, "/deploy/checkKmTaskStatus", List.of(
                    Map.of("application", old.getApplication(), "deployNo", old.getDeployerLogId()),
                    Map.of("application", young.getApplication(), "deployNo", young.getDeployerLogId()))).getJSONArray("data");
            assertEquals(2, status.size());
            for (int i = 0; i < status.size(); i++) {
                JSONObject s = status.getJSONObject(i);
                assertEquals(s.getString("deployLogId").startsWith("old-"), s.getBooleanValue("finishStatus"));
            }
            // No report may mention the young record, which must still be waiting.
            assertTrue(reports.stream().noneMatch(r -> r.contains("young-" + run)));
        } finally {
            deployer.stop(0);
        }
    }

    /**
     * Builds an executing KM record from a switch request carrying the app and log id, and sets
     * its tenant, event id, the deployer domain to report to, the token and the creation date. It
     * is inserted straight through the DAO, so the schedule finds it without any deploy call.
     */
    private KmDeployRecord record(String logId, String domain, Date createDate) {
        SwitchAppReqDto req = new SwitchAppReqDto();
        req.setApplication("app-" + run);
        req.setDeployerLogId(logId);
        KmDeployRecord record = KmDeployRecord.create(req);
        record.setStatus(KmDeployRecord.EXECUTING_STATUS);
        record.setDeployTenantId(tenantId);
        record.setEventId("event-" + logId);
        record.setDeployerDomain(domain);
        record.setDeployerToken(token);
        record.setCreateDate(createDate);
        kmDeployRecordMongoDao.insert(record);
        return record;
    }

    /**
     * Logs in to DMC and uploads the bytes as a multipart file to the Athena space, returning the
     * file id from data.id.
     */
    private static String uploadToDmc(byte[] content) {
        Map<?, ?> login = new RestTemplate().postForObject("http://localhost:9999/api/dmc/v1/auth/login", Map.of("username", "deployer", "pwdhash", "x"), Map.class);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        headers.add("digi-middleware-auth-user", (String) login.get("userToken"));
        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // ByteArrayResource has no filename of its own; overriding getFilename makes the form part
        // go out as a file named compiled.zip.
        form.add("file", new ByteArrayResource(content) {
            @Override
            public String getFilename() {
                return "compiled.zip";
            }
        });
        Map<?, ?> uploaded = new RestTemplate().postForObject("http://localhost:9999/api/dmc/v2/file/Athena/upload", new HttpEntity<>(form, headers), Map.class);
        return (String) ((Map<?, ?>) uploaded.get("data")).get("id");
    }

    /** A DMC file is downloaded into the compile folder; a path outside that folder is refused and not written. */
    @Test
    void downloadsFileOnlyIntoCompileFolder() throws IOException {
        String fileId = uploadToDmc(("compiled " + run).getBytes(StandardCharsets.UTF_8));
        // The inside path lies under compileZipPath in a folder named after the app; the outside
        // path lies under target. Both are absolute.
        Path inside = Path.of(compileZipPath, "app-" + run, "app-" + run + "_1.0.zip");
        Path outside = Path.of("target", "app-" + run + ".zip").toAbsolutePath();
        assertEquals(0, call(HttpMethod.POST, "/deploy/downloadFile", Map.of("fileId", fileId, "destPath", inside.toString())).getIntValue("code"));
        assertEquals("compiled " + run, Files.readString(inside));
        // The outside target must be refused with -1, and no file may appear there.
        assertEquals(-1, call(HttpMethod.POST, "/deploy/downloadFile", Map.of("fileId", fileId, "destPath", outside.toString())).getIntValue("code"));
        assertFalse(Files.exists(outside));
        // Removes the downloaded file so later runs start without it.
        Files.delete(inside);
    }

    /** A tenant's integration token is given to a signed-in user of that tenant only. */
    @Test
    void givesIntegrationTokenToTheTenantsOwnUser() {
        // Signs the same user in to a second tenant. The token used by call still belongs to the
        // test's tenant.
        new RestTemplate().postForObject("http://localhost:9999/api/iam/v2/identity/login",
                Map.of("tenantId", "other-" + run, "userId", "depU-" + run, "passwordHash", "h", "identityType", "token"), Map.class);
        // For the caller's own tenant an integration token is returned.
        assertNotNull(call(HttpMethod.GET, "/tenant/getIntegrationToken?tenantId=" + tenantId, null).getString("data"));
        // For the other tenant the answer is -1 with no data, even though the same user has signed
        // in there.
        JSONObject other = call(HttpMethod.GET, "/tenant/getIntegrationToken?tenantId=other-" + run, null);
        assertEquals(-1, other.getIntValue("code"));
        assertNull(other.get("data"));
    }

    /** an in-test server that answers {"status":200} and keeps the paths it was asked */
    private static HttpServer answering(List<String> asked) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The context "/" matches every path, so any request, whatever its path, is recorded in
        // asked.
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            byte[] ok = "{\"status\":200}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Reports go to the TBB of the settings, also when the caller names it; another TBB address is refused and not called. */
    @Test
    void publishesReportsOnlyToConfiguredTbb() throws IOException {
        Map<String, Object> publish = new HashMap<>(Map.of("tenantIds", List.of(tenantId), "appCode", "app-" + run, "tbbInnerToken", "inner",
                "reportList", List.of(Map.of("code", "r1")), "tbb_uri", "http://localhost:9999"));
        assertEquals(0, call(HttpMethod.POST, "/deploy/tbbStatementPublish", publish).getIntValue("code"));
        List<String> asked = new ArrayList<>();
        HttpServer other = answering(asked);
        try {
            // Points tbb_uri at the in-test server. The service must refuse with -1 without
            // sending it any request.
            publish.put("tbb_uri", "http://localhost:" + other.getAddress().getPort());
            assertEquals(-1, call(HttpMethod.POST, "/deploy/tbbStatementPublish", publish).getIntValue("code"));
            assertEquals(List.of(), asked);
        } finally {
            other.stop(0);
        }
    }

    /** Action metadata and API queries are sent to the apimgmt of the settings only; another address is refused and not called. */
    @Test
    void refusesActionMetaDataForAnotherApimgmt() throws IOException {
        List<String> asked = new ArrayList<>();
        HttpServer other = answering(asked);
        try {
            // Both the action-metadata publish and the API query name the in-test server as
            // apimgmtUrl; both must be refused, and asked must stay empty.
            JSONObject res = call(HttpMethod.POST, "/pageDesign/publishActionMetaData", Map.of("apimgmtUrl", "http://localhost:" + other.getAddress().getPort(),
                    "apimgmtIntegrationToken", token, "publishActionMetaDataInfo", List.of(Map.of("apiName", "api-" + run, "apiMgmtModelSave", Map.of("apiName", "api-" + run)))));
            assertEquals(-1, res.getIntValue("code"));
            JSONObject query = call(HttpMethod.POST, "/apimgmt/queryApiVersionAndStatus", Map.of("apimgmtUrl", "http://localhost:" + other.getAddress().getPort(),
                    "apimgmtIntegrationToken", token, "apiName", "api-" + run));
            assertEquals(-1, query.getIntValue("code"));
            assertEquals(List.of(), asked);
        } finally {
            other.stop(0);
        }
    }

    /** The scheduled DMC token refresh signs in, and the new token downloads compiled data a deployer put into DMC. */
    @Test
    void refreshesDmcToken() {
        // The upload goes through a separate DMC login, so the download below depends only on the
        // service's refreshed token.
        String fileId = uploadToDmc(("compiled " + run).getBytes(StandardCharsets.UTF_8));

        dmcSchedule.refreshToken();
        assertEquals("compiled " + run, new String(readAll(dmcService.download(fileId)), StandardCharsets.UTF_8));
        // An unknown file id surfaces as RestTemplate's 404 exception from the service's download.
        assertThrows(HttpClientErrorException.NotFound.class, () -> dmcService.download("missing-" + run));
    }

    /**
     * try(in) closes the stream once it has been read, and IOException is rethrown unchecked so
     * the helper can be used inside expressions.
     */
    private static byte[] readAll(InputStream in) {
        try (in) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The ESP action enum keys are written into the action's request fields in the graph. */
    @Test
    void updatesEspActionEnumKeys() throws InterruptedException {
        String actionId = "esp_" + run;
        // The request fields are stored on the node as one JSON string, not as a nested structure.
        String request = "[{\"data_name\":\"status\",\"data_type\":\"string\"},{\"data_name\":\"qty\",\"data_type\":\"numeric\"}]";
        assertEquals(0, call(HttpMethod.POST, "/deploy/executeCqlTrans", List.of(Map.of(
                "cql", "CREATE (:Action:EspAction {actionId: $id, version: '1.0', request_parameters: $req, response_object: ''})",
                "params", Map.of("id", actionId, "req", request)))).getIntValue("code"));

        // The mapping entry names the status field and StatusEnum; the assertions expect enum_key
        // StatusEnum on status and none on qty.
        JSONObject res = call(HttpMethod.POST, "/action/updateEspActionEnumKey",
                Map.of("enumKeyMapping", Map.of(actionId, List.of("request___status___status___StatusEnum"))));
        assertEquals(0, res.getIntValue("code"));

        // Polls until the node has an updateTime, which marks that the update ran, then parses the
        // request fields string back into a JSON array.
        JSONArray fields = await(() -> {
            try (Session session = driver.session()) {
                Record r = session.run("MATCH (n:EspAction {actionId: $id}) WHERE n.updateTime IS NOT NULL RETURN n.request_parameters AS p",
                        Values.parameters("id", actionId)).list().stream().findFirst().orElse(null);
                return r == null ? null : JSON.parseArray(r.get("p").asString());
            }
        });
        assertNotNull(fields);
        assertEquals("StatusEnum", fields.getJSONObject(0).getString("enum_key"));
        assertNull(fields.getJSONObject(1).getString("enum_key"));
    }

    /** Compiled data views go to KM for the tenant and each published one is recorded; a code not in the compiled data is not. */
    @Test
    void publishesDataViewsThroughKm() throws IOException, InterruptedException {
        // Builds the compiled data in memory. Entry paths take the form
        // database/collection/version.json, and each line of an entry is one JSON document.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("knowledgegraphSystem/dataView/v1.json"));
            // dv1 carries a dataView body and dv2 does not; both must still be published and
            // recorded.
            out.write(("{\"code\":\"dv1\",\"productCode\":\"svc\",\"dataView\":{\"title\":\"T1\"}}\n"
                    + "{\"code\":\"dv2\",\"productCode\":\"svc\"}\n").getBytes(StandardCharsets.UTF_8));
        }
        String app = "app-" + run;
        // The publish list also names dv-none, which is absent from the compiled data and must get
        // no record.
        JSONObject res = call(HttpMethod.POST, "/deploy/customDataViewPublish", Map.of("application", app, "compileVersion", "v1",
                "deployVersion", "1.0", "publishMode", "new", "compileData", Map.of("compiledDataFileId", uploadToDmc(zip.toByteArray())),
                "publishEntityList", List.of(Map.of("type", "dataView", "pkValue", "dv1"), Map.of("type", "dataView", "pkValue", "dv2"),
                        Map.of("type", "dataView", "pkValue", "dv-none")),
                "tenantUsers", List.of(Map.of("tenantId", tenantId)), "currentUser", Map.of("tenantId", tenantId)));
        assertEquals(0, res.getIntValue("code"));
        try (MongoClient client = MongoClients.create("mongodb://localhost:27017")) {
            // Waits until at least two records exist for the app and tenant. Exactly dv1 and dv2
            // are then expected, which rules out a record for dv-none.
            List<Document> records = await(() -> {
                List<Document> found = client.getDatabase("deployer").getCollection("modulePublishRecord")
                        .find(new Document("application", app).append("targetTenantId", tenantId)).into(new ArrayList<>());
                return found.size() < 2 ? null : found;
            });
            assertNotNull(records);
            assertEquals(List.of("dv1", "dv2"), records.stream().map(d -> d.getString("code")).sorted().toList());
        }
    }

    /** A custom publish goes to KM, knowledgegraph stores the app's component list and the publish is logged; no compiled data, no publish. */
    @Test
    void customPublishStoresComponentList() throws IOException {
        String app = "app-" + run;
        // Seeds the app's relations (a paradigm, a task and an activity) through the service's own
        // BSON endpoint; the component list is built from these.
        assertEquals(0, call(HttpMethod.POST, "/deploy/executeBson", Map.of("dbName", "knowledgegraphSystem", "collectionName", "applicationRelation",
                "documentList", List.of(Map.of("appCode", app, "version", "1.0", "tenantId", "SYSTEM", "type", "paradigm", "code", "pd-" + run),
                        Map.of("appCode", app, "version", "1.0", "tenantId", "SYSTEM", "type", "task", "code", "proj-" + run),
                        Map.of("appCode", app, "version", "1.0", "tenantId", "SYSTEM", "type", "activity", "subType", "activity", "code", "task-" + run))))
                .getIntValue("code"));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // The collectionPk entry tells the publish that project documents are keyed by code in
            // knowledgegraphSystem.
            out.putNextEntry(new ZipEntry("designer/collectionPk/v1.json"));
            out.write("{\"collection\":\"project\",\"primaryKey\":\"code\",\"databaseName\":\"knowledgegraphSystem\"}\n".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("knowledgegraphSystem/project/v1.json"));
            out.write(("{\"code\":\"proj-" + run + "\",\"name\":\"Project\"}\n").getBytes(StandardCharsets.UTF_8));
        }
        Map<String, Object> publish = Map.of("application", app, "compileVersion", "v1", "deployVersion", "1.0", "publishMode", "new",
                "compileData", Map.of("compiledDataFileId", uploadToDmc(zip.toByteArray())), "publishEntityList", List.of(Map.of("type", "project", "pkValue", "proj-" + run)),
                "tenantUsers", List.of(Map.of("tenantId", tenantId)), "currentUser", Map.of("tenantId", tenantId));
        assertEquals(0, call(HttpMethod.POST, "/deploy/customPublish", publish).getIntValue("code"));
        try (MongoClient client = MongoClients.create("mongodb://localhost:27017")) {
            Document list = client.getDatabase("knowledgegraphSystem").getCollection("componentStructuredList").find(new Document("appCode", app)).first();
            // The paradigm's code goes into its own field; components list the task and activity
            // codes in seeded order, without the paradigm.
            assertEquals("pd-" + run, list.getString("paradigm"));
            assertEquals(List.of("proj-" + run, "task-" + run), list.getList("components", Document.class).stream().map(d -> d.getString("code")).toList());
            Document log = client.getDatabase("deployer").getCollection("modulePublishLog").find(new Document("application", app)).first();
            // The log lists the published module types, here just "project".
            assertEquals(List.of("project"), log.getList("module", String.class));
        }
        // A copy with an unknown compiledDataFileId must be refused with -1.
        Map<String, Object> missing = new HashMap<>(publish);
        missing.put("compileData", Map.of("compiledDataFileId", "missing-" + run));
        assertEquals(-1, call(HttpMethod.POST, "/deploy/customPublish", missing).getIntValue("code"));
    }

    /** The other publish variants: mobile designs and processes are recorded for the tenant, app params and events go to KM, all logged. */
    @Test
    void publishesOtherVariants() throws IOException, InterruptedException {
        String app = "app-" + run;
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // Writes four entries, one JSON document each: a mobile page design, a process, an app
            // param for this app and an event template.
            for (String[] file : new String[][] {{"knowledgegraphSystem/mobilePageDesign", "{\"code\":\"mpd1\"}"}, {"datamap/process", "{\"processId\":\"proc1\"}"},
                    {"datamap/appParam", "{\"application\":\"" + app + "\"}"}, {"datamap/eventTemplate", "{\"eventId\":\"ev1\"}"}}) {
                out.putNextEntry(new ZipEntry(file[0] + "/v1.json"));
                out.write(file[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        String fileId = uploadToDmc(zip.toByteArray());
        Map<String, Object> publish = new HashMap<>(Map.of("application", app, "compileVersion", "v1", "deployVersion", "1.0", "publishMode", "new",
                "compileData", Map.of("compiledDataFileId", fileId), "publishEntityList", List.of(Map.of("type", "mobilePageDesign", "pkValue", "mpd1"),
                        Map.of("type", "process", "pkValue", "proc1")), "tenantUsers", List.of(Map.of("tenantId", tenantId)), "currentUser", Map.of("tenantId", tenantId)));
        // All five variants receive the same body and each must answer 0; the variant name labels
        // a failed assertion.
        for (String variant : List.of("customMobilePageDesignPublish", "customProcessPublish", "customAppParamPublish", "customEventPublish", "singleModulePublish")) {
            assertEquals(0, call(HttpMethod.POST, "/deploy/" + variant, publish).getIntValue("code"), variant);
        }
        // The tenant DTD publish additionally needs the KM deploy type and deploy id, so they are
        // added only for that call.
        publish.putAll(Map.of("kmDeployAppType", "tenantCustom", "kmDeployId", "kd-" + run));
        assertEquals(0, call(HttpMethod.POST, "/deploy/customTenantDtdPublish", publish).getIntValue("code"));
        try (MongoClient client = MongoClients.create("mongodb://localhost:27017")) {
            // Waits for two records, then expects exactly one MOBILE_PAGE_DESIGN and one PROCESS
            // record, compared as sorted type:code pairs.
            List<String> records = await(() -> {
                List<String> found = client.getDatabase("deployer").getCollection("modulePublishRecord").find(new Document("application", app))
                        .map(d -> d.getString("sourceType") + ":" + d.getString("code")).into(new ArrayList<>());
                return found.size() < 2 ? null : found;
            });
            assertEquals(List.of("MOBILE_PAGE_DESIGN:mpd1", "PROCESS:proc1"), records.stream().sorted().toList());
            // Exactly four publish logs must reference the uploaded file id across the calls
            // above.
            assertEquals(4, client.getDatabase("deployer").getCollection("modulePublishLog").countDocuments(new Document("compiledDataFileId", fileId)));
        }
    }

    /** Kit publish: KM compiles a task-card set and a data-understanding + smart-adjust set (its data structure through ESP
     *  common-driven, its APIs through apimgmt) into the datamap's tasks, activities and pages, which its word-job reader takes (a set no parser takes is answered
     *  too), names as given, its return fields into the graph in both languages and its service composition to scdispatcher; compiled
     *  again, also after DeleteSets; DeleteSets removes a set's definitions and graph nodes, another set's stay, none without a set. */
    @Test
    void compilesAndDeletesKitSets() {
        String set = "set-" + run;
        // Registers the tenant at version 1.0 in knowledgegraph's tenant collection before
        // compiling.
        assertEquals(0, call(HttpMethod.POST, "/deploy/executeBson", Map.of("dbName", "knowledgegraphSystem", "collectionName", "tenantEntity",
                "documentList", List.of(Map.of("tenantId", tenantId, "version", "1.0")))).getIntValue("code"));
        // A relation of the app that DeleteSets without a set code must leave in place.
        call(HttpMethod.POST, "/deploy/executeBson", Map.of("dbName", "knowledgegraphSystem", "collectionName", "applicationRelation",
                "documentList", List.of(Map.of("appCode", "app-" + run, "code", "rel-" + run))));
        Map<String, Object> taskCard = Map.of("type", "taskCard", "processor", Map.of("type", "user", "name", "U1", "value", "u1"),
                "pageViewDESC", List.of(Map.of("title", "待处理", "column", List.of(Map.of("emp_no", "工号")))));
        String mdc = "http://localhost:9999/restful/standard/mdc/", adjust = "adj" + run;
        // Registers the common-driven product for the tenant and the schema-update API at MDC; the
        // data-understanding set reaches its data structure through these.
        new RestTemplate().postForObject(mdc + "TenantProductOperationList/Update", Map.of("tenant_id", tenantId, "prod_name", "common-driven", "uid", "cd-" + run), Map.class);
        new RestTemplate().postForObject(mdc + "StdApiMetadata/Update", Map.of("api_data", List.of(Map.of("api_name", "commondriven.schema.update",
                "tenant_id", tenantId, "provider", "common-driven"))), Map.class);
        // The submit action sits in the smart-adjust page's task-detail data state and names the
        // E10 product and the ESP action.
        Map<String, Object> submit = Map.of("productName", "E10", "serviceName", "item.adjust", "actionId", "esp_item.adjust");
        Map<String, Object> smartAdjust = Map.of("type", "smartAdjustProject", "taskName", "调整",
                "processor", Map.of("type", "user", "name", "U1", "value", "u1"), "personIncharge", Map.of("type", "user", "name", "U1", "value", "u1"),
                "approve", Map.of("type", "user"), "pageViews", List.of(Map.of("pages", Map.of("task-detail", Map.of("dataStates", List.of(Map.of("submitActions", List.of(submit))))),
                        "dataSources", Map.of("heartControlAction", Map.of()))));
        // Two Constant steps, each with one return field: adj_qty as number and adj_note as
        // string.
        Map<String, Object> qty = Map.of("id", "c1", "type", "Constant", "value", "1", "returnFields", List.of(Map.of("datasourceField", "adj_qty", "displayName", "调整数量", "valueType", "number")));
        Map<String, Object> note = Map.of("id", "c2", "type", "Constant", "value", "2", "returnFields", List.of(Map.of("datasourceField", "adj_note", "displayName", "调整说明", "valueType", "string")));
        // The data-understanding part chains its steps by conns: "" → c1 → c2 → "", so c1 runs
        // first and c2 last.
        Map<String, Object> adjustSet = Map.of("code", adjust, "name", "Adjust", "appCode", "app-" + run, "version", "1.0", "s", Map.of("code", "s", "part", Map.of("type", "system")),
                "u", Map.of("code", "u", "part", Map.of("type", "DataUnderstanding", "steps", List.of(qty, note),
                        "conns", List.of(Map.of("from", "", "to", "c1"), Map.of("from", "c1", "to", "c2"), Map.of("from", "c2", "to", "")))),
                "p", Map.of("code", "p", "part", Map.of("thresholdCondition", Map.of("type", "and"))), "a", Map.of("code", "a", "part", smartAdjust));
        // Three sets are compiled together: one with only a task-card part, the adjust set, and
        // one with only a system part. The last is a set that no parser takes and must still be
        // answered.
        JSONObject res = call(HttpMethod.POST, "/deploy/compileAndSaveSets", Map.of("tenantId", tenantId, "sets", List.of(
                Map.of("code", set, "name", "Kit", "appCode", "app-" + run, "version", "1.0", "a", Map.of("code", "a", "part", taskCard)), adjustSet,
                Map.of("code", set + "-s", "name", "Kit", "appCode", "app-" + run, "version", "1.0", "s", Map.of("code", "s", "part", Map.of("type", "system"))))));
        assertEquals(0, res.getIntValue("code"), res.toString());
        // Definitions are looked up by code, appended to this URL.
        String definition = knowledgegraph.domain + "/restful/standard/datamap/task/activityDefinition?type=x&code=";
        // The task-card set yields an activity coded set_2 of type manual, and a task under the
        // set's own code with page view set_pageView, named by the first pageViewDESC title.
        assertEquals("manual", call(HttpMethod.GET, definition + set + "_2", null).getJSONObject("response").getJSONObject("definition").getString("type"));
        JSONObject task = call(HttpMethod.GET, definition + set, null).getJSONObject("response");
        assertEquals(List.of(set + "_pageView", "待处理"), List.of(task.getJSONObject("pageView").getString("code"), task.getJSONObject("definition").getString("name")));
        // The word-job reader of task-detail pages must answer status 200 after the compile.
        assertEquals(200, call(HttpMethod.POST, knowledgegraph.domain + "/restful/standard/datamap/view/tasksForWord", Map.of("pageCode", "task-detail")).getIntValue("status"));
        // The smart-adjust set yields codes built from the set code: adj…_activity_manual and
        // adj…_task_manual, the latter also naming its page view.
        assertEquals("manual", call(HttpMethod.GET, definition + adjust + "_activity_manual", null).getJSONObject("response").getJSONObject("definition").getString("type"));
        task = call(HttpMethod.GET, definition + adjust + "_task_manual", null).getJSONObject("response");
        assertEquals(adjust + "_task_manual", task.getJSONObject("pageView").getString("code"));
        // The task's name is given once, as taskName, and comes back under both zh_CN and zh_TW.
        assertEquals(Map.of("zh_CN", "调整", "zh_TW", "调整"), task.getJSONObject("definition").getJSONObject("lang").getJSONObject("name"));
        Map<String, Object> again = Map.of("tenantId", tenantId, "sets", List.of(adjustSet));
        // Compiling the adjust set a second time must also answer 0.
        assertEquals(0, call(HttpMethod.POST, "/deploy/compileAndSaveSets", again).getIntValue("code"));

        // Selects the adjust set's data fields by pluginId, ordered by name, so adj_note comes
        // before adj_qty. Each description is stored as a JSON string in both languages.
        String fields = "MATCH (f:DataField {pluginId: $p}) WHERE f.name STARTS WITH 'adj_' RETURN f.description AS d ORDER BY f.name";
        try (Session session = driver.session()) {
            assertEquals(List.of(Map.of("zh_CN", "调整说明", "zh_TW", "調整說明"), Map.of("zh_CN", "调整数量", "zh_TW", "調整數量")),
                    session.run(fields, Values.parameters("p", adjust)).list(r -> JSON.parseObject(r.get("d").asString())));
        }
        // The compile registered a service composition under the id ServiceComposerBySet_ plus the
        // set code; disabling it by that id must answer 0.
        assertEquals(0, call(HttpMethod.POST, "/adTemplate/disableTemplateAllVersionV2", Map.of("currentUser", Map.of("tenantId", tenantId),
                "tenantIds", List.of(tenantId), "adTemplate", Map.of("id", "ServiceComposerBySet_" + adjust))).getIntValue("code"));

        // DeleteSets with only a productCode must leave the app's unrelated relation in place,
        // counted as exactly one.
        call(HttpMethod.POST, knowledgegraph.base + "knowledgegraph/Set/DeleteSets", Map.of("productCode", "app-" + run));
        try (MongoClient client = MongoClients.create("mongodb://localhost:27017")) {
            assertEquals(1, client.getDatabase("knowledgegraphSystem").getCollection("applicationRelation").countDocuments(new Document("code", "rel-" + run)));
        }
        // Deleting the adjust set removes its definitions and every graph node with its pluginId,
        // while set_2 of the other set stays.
        call(HttpMethod.POST, knowledgegraph.base + "knowledgegraph/Set/DeleteSets", Map.of("productCode", "app-" + run, "setCode", adjust));
        assertNull(call(HttpMethod.GET, definition + adjust + "_activity_manual", null).getJSONObject("response").get("definition"));
        assertEquals("manual", call(HttpMethod.GET, definition + set + "_2", null).getJSONObject("response").getJSONObject("definition").getString("type"));
        try (Session session = driver.session()) {
            assertEquals(0, session.run("MATCH (n {pluginId: $p}) RETURN count(n) AS c", Values.parameters("p", adjust)).single().get("c").asInt());
        }
        // After the delete, the adjust set compiles again with code 0.
        assertEquals(0, call(HttpMethod.POST, "/deploy/compileAndSaveSets", again).getIntValue("code"));
        // Deleting the task-card set by code removes its set_2 definition.
        call(HttpMethod.POST, knowledgegraph.base + "knowledgegraph/Set/DeleteSets", Map.of("productCode", "app-" + run, "setCode", set));
        assertNull(call(HttpMethod.GET, definition + set + "_2", null).getJSONObject("response").get("definition"));
    }

    /** Model publish: a changed model whose API apimgmt holds confirmed is published again, its API confirmed at the next version. */
    @Test
    void modelPublishConfirmsAChangedApiAtItsNextVersion() throws IOException {
        String api = "athena.model." + run + ".get";
        // Registers the model-driven schema-update API at MDC for the tenant, with provider svc,
        // the same provider as the saved API.
        new RestTemplate().postForObject("http://localhost:9999/restful/standard/mdc/StdApiMetadata/Update", Map.of("api_data", List.of(Map.of(
                "api_name", "modeldriven.schema.update", "tenant_id", tenantId, "provider", "svc"))), Map.class);
        Map<String, Object> text = Map.of("zh_TW", "Model", "zh_CN", "Model", "en_US", "Model");
        // Map.of takes at most ten pairs, so the save body is started with ten and completed with
        // putAll.
        Map<String, Object> save = new HashMap<>(Map.of("apiName", api, "apiDescriptionMultilingual", text, "invokeType", "sync", "paging", 1,
                "requester", "athena", "provider", "svc", "isBatch", "N", "group", 1, "categoryId", 1, "msgFormat", "json"));
        save.putAll(Map.of("apiTagMultilingual", text, "apiRemarkMultilingual", text, "idempotency", "N", "editHistory", "model",
                "requestMessageSpec", List.of(), "responseMessageSuccessSpec", List.of(), "responseMessageFailedSpec", List.of()));
        // Publishes the same model twice with schema rev 1, then rev 2; only the schema changes
        // between the two.
        for (int rev = 1; rev <= 2; rev++) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("designer/modelDriven/v1.json"));
                out.write(JSON.toJSONString(Map.of("code", "md-" + run, "publishActionMetaDataInfo", List.of(Map.of("apiName", api, "apiMgmtModelSave", save)),
                        "publishModelDrivenInfo", Map.of("serviceCode", "svc", "publishModels", List.of(Map.of("code", "m-" + run, "schema", Map.of("rev", rev))))),
                        SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
            }
            JSONObject res = call(HttpMethod.POST, "/deploy/customModelPublish", Map.of("application", "app-" + run, "compileVersion", "v1",
                    "compileData", Map.of("compiledDataFileId", uploadToDmc(zip.toByteArray())), "publishEntityList", List.of(Map.of("type", "modelDriven", "pkValue", "md-" + run)),
                    "tenantUsers", List.of(Map.of("tenantId", tenantId)), "currentUser", Map.of("tenantId", tenantId),
                    "extProperties", Map.of("apimgmtUrl", apimgmt.domain, "apimgmtIntegrationToken", token)));
            assertEquals(0, res.getIntValue("code"), res.toString());
        }
        // After the changed second publish, the API's version 1.1 must carry approvedStatusCode 4.
        assertEquals(4, call(HttpMethod.POST, apimgmt.domain + "/restful/standard/apimgmt/ApiDetail/Get", Map.of("apiName", api, "version", "1.1"))
                .getJSONObject("response").getIntValue("approvedStatusCode"));
    }

    /** The deployer's legacy deploy of an app the designer never compiled writes nothing and answers -1. */
    @Test
    void legacyDeployNeedsACompiledApp() {
        // compileVersion 0.0001 was never compiled for this app, so the deploy must answer -1.
        JSONObject res = call(HttpMethod.POST, "/deploy", Map.of("application", "app-" + run, "compileVersion", "0.0001", "deployVersion", "2.0",
                "currentUser", Map.of("tenantId", tenantId, "token", token)));
        assertEquals(-1, res.getIntValue("code"));
    }

    /** The legacy deploy of a compiled app answers 0 and its report policy releases the app's ABI report for the tenant. */
    @Test
    void legacyDeployReleasesTheCompiledAppsReports() {
        String app = "app-" + run;
        // The report's condition-detail page carries the resid in extendedFields under
        // STATEMENT__resid; after the deploy, the ABI restore answer must list that resid for the
        // tenant.
        JSONObject res = legacyDeployOfAReport(app, Map.of("extendedFields", Map.of("STATEMENT__resid", "res-" + run)));
        assertEquals(0, res.getIntValue("code"), res.toString());
        assertEquals(List.of("res-" + run), new RestTemplate().postForObject("http://localhost:9999/abi/report/lcdp/restore/back",
                Map.of("tenantID", tenantId, "appCode", app), Map.class).get("data"));
    }

    /** A report whose condition-detail page has no extended fields does not stop the legacy deploy. */
    @Test
    void legacyDeployTakesAReportWithoutExtendedFields() {
        JSONObject res = legacyDeployOfAReport("app-" + run, Map.of("title", "Report"));
        assertEquals(0, res.getIntValue("code"), res.toString());
    }

    /** saves and compiles at the designer an app with one ABI report whose condition-detail page is {@code conditionDetail}, then deploys it the legacy way */
    private JSONObject legacyDeployOfAReport(String app, Map<String, Object> conditionDetail) {
        // One activity with pattern STATEMENT and category ABI-STATEMENT, and its config holding
        // the given condition-detail page under the same code.
        Map<String, Object> designs = Map.of("activity", List.of(Map.of("code", "rpt-" + run, "name", "Report", "pattern", "STATEMENT", "category", "ABI-STATEMENT")),
                "activityConfigs", List.of(Map.of("code", "rpt-" + run, "pages", Map.of("condition-detail", conditionDetail))));
        RestTemplate platform = new RestTemplate();
        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user", token);
        // Saves, then compiles the app at the designer as the signed-in user; the deploy below
        // gives no compileVersion.
        platform.postForObject("http://localhost:9999/athena-designer/application/save", new HttpEntity<>(Map.of("code", app, "name", "J " + app, "designs", designs), headers), Map.class);
        platform.postForObject("http://localhost:9999/athena-designer/compile/compile", new HttpEntity<>(Map.of("application", app), headers), Map.class);
        return call(HttpMethod.POST, "/deploy", Map.of("application", app, "deployVersion", "2.0", "currentUser", Map.of("tenantId", tenantId, "token", token)));
    }

    /** An app deploy and a switch go to KM and are recorded as executing; a deploy id sent again is not deployed twice. */
    @Test
    void deploysAndSwitchesAppThroughKm() {
        String app = "app-" + run;
        // The deploy names the app, a deploy id of the run and the tenant, both as the deploy
        // tenant and as the only target.
        Map<String, Object> deploy = Map.of("appId", app, "deployId", "dep-" + run, "deployTenantId", tenantId, "type", "app",
                "tenantIds", List.of(tenantId));
        JSONObject deployed = call(HttpMethod.POST, "/deploy/deployApp", deploy).getJSONObject("data");
        assertEquals(0, deployed.getIntValue("code"));
        // The stored publish record must carry the event id returned by the deploy and be in
        // status executing.
        KmDeployRecord record = kmDeployRecordMongoDao.selectByKmDeployIdAndType("dep-" + run, "publish");
        assertEquals(deployed.getString("eventId"), record.getEventId());
        assertEquals("executing", record.getStatus());

        JSONObject switched = call(HttpMethod.POST, "/deploy/switchApp", Map.of("application", app, "deployId", "sw-" + run,
                "deployTenantId", tenantId, "deployerLogId", "log-" + run)).getJSONObject("data");
        // The switch is recorded with type switch under the app and deployerLogId, with the event
        // id it returned.
        assertEquals(switched.getString("eventId"), kmDeployRecordMongoDao.selectByApplicationAndDeployLogIdAndType(app, "log-" + run, "switch").getEventId());

        // Sending the same deployId again answers code 1 and the first deploy's event id, instead
        // of starting a second deploy.
        JSONObject again = call(HttpMethod.POST, "/deploy/deployApp", deploy).getJSONObject("data");
        assertEquals(1, again.getIntValue("code"));
        assertEquals(deployed.getString("eventId"), again.getString("eventId"));
    }

    /** An app action is granted and published at IAM, its tenants' purchases are reported, and its permissions removed. */
    @Test
    void authorisesAppAtIam() {
        String app = "app-" + run;
        // Grants the action a1 of module m1 to the tenant, which also publishes it at IAM, as the
        // public-actions lookup then shows.
        assertEquals(0, call(HttpMethod.POST, "/iam/iamAssignmentAuthorize", Map.of("application", app, "moduleId", "m1", "individual", false,
                "currentUser", Map.of("tenantId", tenantId), "tenantUsers", List.of(Map.of("tenantId", tenantId, "tenantSid", 1)),
                "assignment", Map.of("code", "a1", "name", "Action 1"))).getIntValue("code"));
        JSONArray actions = call(HttpMethod.GET, "/iam/iamPublicActions/" + app, null).getJSONArray("data");
        assertEquals("a1", actions.getJSONObject(0).getString("id"));
        // Adds a policy with option 3 for actions a1 and a2, naming the signed-in user as the
        // current user.
        assertEquals(0, call(HttpMethod.POST, "/iam/iamAddPolicy", Map.of("application", app, "moduleId", "m1", "individual", false,
                "tenantUsers", List.of(Map.of("tenantId", tenantId, "option", 3, "currentUserId", "depU-" + run)),
                "assignmentList", List.of(Map.of("code", "a1"), Map.of("code", "a2")))).getIntValue("code"));

        // Records at port 9999 that the tenant has bought the app, valid until 2999; the other
        // tenant has no such record.
        new RestTemplate().postForObject("http://localhost:9999/api/cac/v4/authorizations/tenants/{t}/goods/{g}",
                Map.of("expiredTime", "2999-01-01 00:00:00"), Map.class, tenantId, app);
        JSONArray bought = call(HttpMethod.POST, "/iam/buyApplicationTenantInfos", Map.of("appId", app, "tenantIds", List.of(tenantId, "other-" + run)))
                .getJSONArray("data");
        // Of the two tenants asked about, only the one with a purchase is returned.
        assertEquals(1, bought.size());
        assertEquals(tenantId, bought.getJSONObject(0).getString("tenantId"));
        assertTrue(call(HttpMethod.POST, "/iam/iamBatchDeletePermissions", Map.of("sysId", app, "tenantId", tenantId)).getBoolean("data"));
    }

    /** Reports are published to TBB for each tenant and an SC-dispatcher template published then disabled; wrong input is refused. */
    @Test
    void publishesReportsAndTemplates() {
        // Two tenants and two reports; the answer nests one entry per tenant under data.data, each
        // listing the report codes in order.
        JSONObject tbb = call(HttpMethod.POST, "/deploy/tbbStatementPublish", Map.of("tenantIds", List.of(tenantId, "other-" + run), "appCode", "app-" + run,
                "tbbInnerToken", "inner", "reportList", List.of(Map.of("code", "r1"), Map.of("code", "r2"))));
        JSONArray tenants = tbb.getJSONObject("data").getJSONArray("data");
        assertEquals(2, tenants.size());
        assertEquals(List.of("r1", "r2"), tenants.getJSONObject(0).getJSONArray("reports").toJavaList(String.class));
        // An empty tenant list is refused with -1.
        assertEquals(-1, call(HttpMethod.POST, "/deploy/tbbStatementPublish", Map.of("tenantIds", List.of(), "appCode", "app-" + run,
                "tbbInnerToken", "inner")).getIntValue("code"));
        assertEquals(0, call(HttpMethod.POST, "/deploy/abiStatementPublish", Map.of("tenantId", tenantId, "resid", "res-" + run, "code", "rpt1",
                "appCode", "app-" + run)).getIntValue("code"));

        Map<String, Object> template = Map.of("id", "tpl-" + run, "name", "Template");
        // The template is published for the tenant, then disabled for it. Disabling it for a
        // tenant it was never published to is refused with -1.
        assertEquals(0, call(HttpMethod.POST, "/adTemplate/publishV2", Map.of("currentUser", Map.of("tenantId", tenantId),
                "tenantUsers", List.of(Map.of("tenantId", tenantId)), "adTemplate", template)).getIntValue("code"));
        assertEquals(0, call(HttpMethod.POST, "/adTemplate/disableTemplateAllVersionV2", Map.of("currentUser", Map.of("tenantId", tenantId),
                "tenantIds", List.of(tenantId), "adTemplate", template)).getIntValue("code"));
        assertEquals(-1, call(HttpMethod.POST, "/adTemplate/disableTemplateAllVersionV2", Map.of("currentUser", Map.of("tenantId", tenantId),
                "tenantIds", List.of("other-" + run), "adTemplate", template)).getIntValue("code"));
    }

    /** A low-code page's form is published to LCDP for the tenants, named in Chinese; a tenant nobody signed in to fails the publish. */
    @Test
    void publishesPageSchemaToLcdp() {
        // The form name is given in two languages; the published schema must carry the zh_CN text
        // as its formName.
        Map<String, Object> page = Map.of("code", "pg-" + run, "form", Map.of("formId", "f-" + run, "formName", Map.of("zh_CN", "订单", "en_US", "Order")));
        Map<String, Object> publish = Map.of("currentUser", Map.of("tenantId", tenantId, "token", token), "appToken", "app-" + run,
                "tenantUsers", List.of(Map.of("tenantId", tenantId)), "pageDesign", page);
        assertEquals(0, call(HttpMethod.POST, "/lcdp/publish", publish).getIntValue("code"));
        // Reads the published schema back from LCDP on port 9999 by tenant and form id.
        JSONObject form = JSON.parseObject(new RestTemplate().getForObject("http://localhost:9999/restful/service/lcdp/FormDesign/PublishSchema?tenantId="
                + tenantId + "&formId=f-" + run, String.class)).getJSONObject("response");
        assertEquals("订单", form.getString("formName"));
        Map<String, Object> unknown = new HashMap<>(publish);
        // Replaces the tenants with one that nobody signed in to; the publish must fail with -1
        // and a message naming that tenant.
        unknown.put("tenantUsers", List.of(Map.of("tenantId", "none-" + run)));
        JSONObject failed = call(HttpMethod.POST, "/lcdp/publish", unknown);
        assertEquals(List.of(-1, "unknown tenant none-" + run), List.of(failed.getIntValue("code"), failed.getString("msg")));
    }
}

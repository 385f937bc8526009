/*
 * Boots the deployer application on a random port and drives it end to end over HTTP, checking the
 * effects in the deployer, designer, knowledgegraph and Neo4j stores. Each test signs a fresh user
 * into IAM on the shared local endpoint and sends the token through call and deployer. Tests that
 * need deployer-service call deployerService(env) first: it starts that jar and the
 * knowledgegraph, uibot, atdm and atmc programs once per class in static fields, registers the
 * env, and the @AfterAll hook stops them. Deploys run asynchronously, so tests poll Mongo
 * collections in one-second sleep loops with fixed limits.
 */
package com.drarenor.athena.athenadeployer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.config.GitLabConfig;
import com.drarenor.athena.athenadeployer.config.ModuleConfig;
import com.drarenor.athena.athenadeployer.config.neo4j.Neo4jManager;
import com.drarenor.athena.athenadeployer.constant.Constant;
import com.drarenor.athena.athenadeployer.constant.PreLoadData;
import com.drarenor.athena.athenadeployer.domain.dmc.DMCTokenBean;
import com.drarenor.athena.athenadeployer.schedule.DeployLogCheckSchedule;
import com.drarenor.athena.athenadeployer.schedule.DeployTaskCleanSchedule;
import com.drarenor.athena.athenadeployer.schedule.DeployTaskStatusCheckSchedule;
import com.drarenor.athena.athenadeployer.schedule.DmcSchedule;
import com.drarenor.athena.athenadeployer.service.CronJobExecutionTimeService;
import com.drarenor.athena.athenadeployer.service.DeployerService;
import com.drarenor.athena.backendmanage.domain.ManageBackgroundUser;
import com.drarenor.athena.datacollect.job.AssetQuartzJobManager;
import com.drarenor.athena.knowledgegraph.KnowledgeGraphJar;
import com.drarenor.athena.knowledgegraph.ProgramJar;
import com.drarenor.athena.mongodb.domain.application.Asset;
import com.drarenor.athena.mongodb.repository.MongoPrimaryRepositoryDecorator;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import jakarta.annotation.Resource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bson.Document;
import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.FileSystemUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * RANDOM_PORT puts the embedded server on a free port and points the injected TestRestTemplate at
 * it, so the relative paths that call sends reach this application; the extra property switches
 * assembly.job.enabled on for this context.
 */
@SpringBootTest(classes = AthenaDeployerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "assembly.job.enabled=true")
class DeployerJobsTest {

    @Autowired
    private TestRestTemplate http;
    /**
     * Two Mongo templates are picked by bean name. The deployer one holds env, presetData,
     * tenantPipeline, deployLog and deployTask, and the designer one holds SvcParam; their
     * database factories also reach the knowledgegraph, knowledgegraphSystem and deployer
     * databases.
     */
    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate deployerMongoTemplate;
    @Resource(name = "designerMongoTemplate")
    private MongoTemplate designerMongoTemplate;
    @Autowired
    private ApplicationPostTask applicationPostTask;
    @Autowired
    private PreLoadData preLoadData;
    @Autowired
    private DmcSchedule dmcSchedule;
    @Autowired
    private DMCTokenBean dmcTokenBean;
    /**
     * Used to insert the ManageBackgroundUser that lets saveDesigner succeed, and to read the
     * Asset documents that the collection job writes.
     */
    @Autowired
    private MongoPrimaryRepositoryDecorator designerStore;
    @Autowired
    private DeployTaskCleanSchedule deployTaskCleanSchedule;
    @Autowired
    private DeployLogCheckSchedule deployLogCheckSchedule;
    @Autowired
    private DeployTaskStatusCheckSchedule deployTaskStatusCheckSchedule;
    @Autowired
    private CronJobExecutionTimeService cronJobExecutionTimeService;
    @Autowired
    private AssetQuartzJobManager assetQuartzJobManager;
    @Autowired
    private GitLabConfig gitLabConfig;
    @Autowired
    private ModuleConfig moduleConfig;
    /**
     * The deployer-side DeployerService, called directly with a folder of cypher files without
     * going through HTTP.
     */
    @Autowired
    private DeployerService applicationDeployer;

    /**
     * JUnit builds a new instance for each test method by default, so every test signs in as its
     * own dep-prefixed random user; a fresh user keeps tenants added by another test out of the
     * tenant list checked below.
     */
    private final String user = "dep" + UUID.randomUUID().toString().substring(0, 8);
    private String token;

    /**
     * Runs before every test: it logs the user into IAM for tenant deployer-t1 and keeps the
     * returned token, which every deployer call and the designer login depend on.
     */
    @BeforeEach
    void signIn() {
        Map<?, ?> identity = new RestTemplate().postForObject("http://localhost:9999/api/iam/v2/identity/login",
                Map.of("userId", user, "passwordHash", "pw", "tenantId", "deployer-t1"), Map.class);
        token = (String) identity.get("token");
    }

    /**
     * Sends one request to this application; the body, when present, is serialized by fastjson,
     * and the optional header carries the credentials. The response body is parsed as a JSON
     * object and the HTTP code is stored under status, replacing any status field the body had, so
     * tests can check both the body code and the HTTP code. An empty or non-object body makes this
     * throw.
     */
    private JSONObject call(HttpMethod method, String path, Object body, String header, String value) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (header != null) {
            headers.set(header, value);
        }
        ResponseEntity<String> res = http.exchange(path, method, new HttpEntity<>(body == null ? null : JSON.toJSONString(body), headers), String.class);
        JSONObject json = JSON.parseObject(res.getBody());
        json.put("status", res.getStatusCode().value());
        return json;
    }

    /**
     * Every deployer endpoint sits under /athenadeployer and needs the IAM token in the token
     * header; requestsNeedATokenIamIssued shows that a request without it answers HTTP 500.
     */
    private JSONObject deployer(HttpMethod method, String path, Object body) {
        return call(method, "/athenadeployer" + path, body, "token", token);
    }

    /** the service orchestration parameters scdispatcher holds for deployer-t1 */
    private Map<?, ?> paramConfig() {
        // The routerKey header and the body both name deployer-t1; the response field of the
        // answer is returned, a map of parameter name to value that the tenant deploy test
        // compares.
        HttpHeaders headers = new HttpHeaders();
        headers.set("token", token);
        headers.set("routerKey", "deployer-t1");
        return (Map<?, ?>) new RestTemplate().postForObject("http://localhost:9999/restful/standard/scdispatcher/paramConfig/query",
                new HttpEntity<>(Map.of("tenantId", "deployer-t1"), headers), Map.class).get("response");
    }

    @Test
    void legacyDeployOfACompiledAppRaisesTheVersionAndSwitchesTheTenants() throws Exception {
        deployerService("test");
        String app = "app" + UUID.randomUUID().toString().substring(0, 8);
        compiled(app, 1, Map.of());
        // Code 0 only says the legacy deploy was accepted; the log, the version and the switch
        // appear later, so the test polls for them.
        JSONObject deployed = deployer(HttpMethod.POST, "/application/deploy", Map.of("applicationList", List.of(app), "tenantIdList", List.of("deployer-t1")));
        assertEquals(0, deployed.getIntValue("code"), deployed.toString());
        Query byApp = new Query(Criteria.where("application").is(app));
        // Polls at most 30 times, one second apart; if the log never appears, the findOne after
        // the loop returns null and the test stops there.
        for (int i = 0; i < 30 && deployerMongoTemplate.findOne(byApp, Document.class, "deployLog") == null; i++) {
            Thread.sleep(1000);
        }
        Document deployLog = deployerMongoTemplate.findOne(byApp, Document.class, "deployLog");
        // The version the deploy assigned is read from its log and then used to find this run's
        // publish progress and switch log.
        String version = deployLog.getString("version");
        assertEquals("deployer-t1", deployLog.get("user", Document.class).getString("tenantId"));
        Document written = deployerMongoTemplate.getMongoDatabaseFactory().getMongoDatabase("knowledgegraph").getCollection("application")
                .find(new Document("application", app)).first();
        // The written application keeps the designer name, J plus the code as compiled saved it,
        // and carries the deploy version.
        assertEquals(List.of("J " + app, version), List.of(written.get("name"), written.get("version")));
        Query byVersion = new Query(Criteria.where("version").is(version));
        assertEquals("0.0001", deployerMongoTemplate.findOne(byVersion, Document.class, "publishProgressResult")
                .get("applicationCompileVersionMap", Document.class).getString(app));
        for (int i = 0; i < 30 && deployerMongoTemplate.findOne(byVersion, Document.class, "switchLog") == null; i++) {
            Thread.sleep(1000);
        }
        // The switch log of the same version lists exactly the requested tenants.
        assertEquals(List.of("deployer-t1"), deployerMongoTemplate.findOne(byVersion, Document.class, "switchLog").get("tenantIdList"));
        // queryVersion must list the new version among all known versions.
        assertTrue(deployer(HttpMethod.GET, "/application/queryVersion", null).getJSONObject("data").getJSONArray("versionList").contains(version));

        // Starts from no type-1 parameters of deployer-t1, so leftovers from another run cannot
        // enter the compared map; the same query removes them again at the end.
        Query svcParams = new Query(Criteria.where("type").is(1).and("tenantId").is("deployer-t1"));
        designerMongoTemplate.remove(svcParams, "SvcParam");
        MongoCollection<Document> svcParam = designerMongoTemplate.getCollection("SvcParam");
        svcParam.insertMany(List.of(new Document("name", "p1").append("desc", "v1").append("type", 1).append("tenantId", "deployer-t1"),
                new Document("name", "p2").append("desc", "v2").append("type", 1).append("tenantId", "deployer-t1")));
        JSONObject tenantDeploy = deployer(HttpMethod.POST, "/application/tenant/deploy", Map.of("applicationList", List.of(app), "tenantIdList", List.of("deployer-t1")));
        assertEquals(0, tenantDeploy.getIntValue("code"), tenantDeploy.toString());
        // After the tenant deploy, the dispatcher holds the parameters as name to desc, here p1 to
        // v1 and p2 to v2.
        assertEquals(Map.of("p1", "v1", "p2", "v2"), paramConfig());
        // Updating p1, deleting p2, adding p3 and deploying again must give p1 to v1b and p3 to
        // v3; a merge with the earlier set would have kept p2, so the parameters are replaced as a
        // whole.
        svcParam.updateOne(new Document("name", "p1").append("tenantId", "deployer-t1"), new Document("$set", new Document("desc", "v1b")));
        svcParam.deleteOne(new Document("name", "p2").append("tenantId", "deployer-t1"));
        svcParam.insertOne(new Document("name", "p3").append("desc", "v3").append("type", 1).append("tenantId", "deployer-t1"));
        deployer(HttpMethod.POST, "/application/tenant/deploy", Map.of("applicationList", List.of(app), "tenantIdList", List.of("deployer-t1")));
        assertEquals(Map.of("p1", "v1b", "p3", "v3"), paramConfig());
        designerMongoTemplate.remove(svcParams, "SvcParam");
        JSONObject tenants = deployer(HttpMethod.GET, "/application/getTenant?application=" + app, null);
        // Keeps only the deployer-t1 entries and compares their published flags with a single
        // true, so the tenant must appear exactly once and be marked published.
        assertEquals(List.of(true), tenants.getJSONArray("data").stream().filter(t -> "deployer-t1".equals(((Map<?, ?>) t).get("id")))
                .map(t -> ((Map<?, ?>) t).get("published")).toList(), tenants.toString());
        // Deletes the local data folders, so later tests start from empty folders.
        FileSystemUtils.deleteRecursively(new File(Constant.ATHENA_DATA_PATH));
        FileSystemUtils.deleteRecursively(new File(Constant.DESIGNER_DATA_PATH));
    }

    @Test
    void legacyDeployPublishesTheAppsTbbReportToItsTenants() throws Exception {
        deployerService("test");
        String app = "app" + UUID.randomUUID().toString().substring(0, 8);
        compiled(app, 1, tbbReport(app));
        JSONObject deployed = deployer(HttpMethod.POST, "/application/deploy", Map.of("applicationList", List.of(app), "tenantIdList", List.of("deployer-t1", "deployer-t2")));
        assertEquals(0, deployed.getIntValue("code"), deployed.toString());
        // Two tenants were deployed, so the report lists of deployer-t1 and deployer-t2 must each
        // be exactly res plus the app, in the tenant order that tbbReports asks for.
        assertEquals(List.of(List.of("res-" + app), List.of("res-" + app)), tbbReports(app));
    }

    @Test
    void deployOfACompiledPackageKeepsTheNodesOfEachCypherFile() throws Exception {
        // Needs no deployer-service: the DeployerService bean is called directly with one folder
        // of cypher files.
        String app = "app" + UUID.randomUUID().toString().substring(0, 8);
        File cypher = new File("target/" + app + "/cypher");
        Files.createDirectories(cypher.toPath());
        for (String code : List.of("a", "b")) {
            // Each file holds one CREATE of an Activity in the app's namespace with its own code;
            // the version is written as the literal {athena_version} text.
            Files.writeString(new File(cypher, code + ".json").toPath(),
                    "CREATE (node:Activity {athena_namespace: '" + app + "', version: '{athena_version}', code: '" + code + "'})");
        }
        applicationDeployer.deploy(app, new File[]{cypher}, "1.0.0.0001", "1.0");
        // Both codes must come back in code order, so the nodes of neither file may be lost when
        // the other file is run.
        assertEquals(List.of("a", "b"), Neo4jManager.getNeo4jManager().ExecuteQuery("match (n:Activity {athena_namespace: $app}) return n.code as code order by code",
                Map.of("app", app)).stream().map(n -> n.get("code")).toList());
    }

    /** an activity of a TBB report (pattern and category STATEMENT) and its config */
    private static Map<String, Object> tbbReport(String app) {
        return Map.of("activity", List.of(Map.of("code", "rpt-" + app, "name", "Report", "pattern", "STATEMENT", "category", "STATEMENT", "resCode", "res-" + app)),
                "activityConfigs", List.of(Map.of("code", "rpt-" + app)));
    }

    /** the reports the TBB stand-in holds for the app of deployer-t1 and deployer-t2 (a publish of no report answers them) */
    private static List<?> tbbReports(String app) {
        // The publish below sends an empty report list with innerToken test; the reports field of
        // each tenant entry in data is collected in response order.
        HttpHeaders headers = new HttpHeaders();
        headers.set("innerToken", "test");
        Map<?, ?> res = new RestTemplate().postForObject("http://localhost:9999/tbb-system/platform_integration/publish_report", new HttpEntity<>(
                Map.of("tenantIdList", List.of("deployer-t1", "deployer-t2"), "appCode", app, "reportList", List.of()), headers), Map.class);
        return ((List<?>) res.get("data")).stream().map(t -> ((Map<?, ?>) t).get("reports")).toList();
    }

    /**
     * Static because JUnit makes a new instance per test: the process and its companions are
     * started once and shared by every test of the class.
     */
    private static Process deployerService;
    /**
     * Chosen when the class loads, before the Spring context starts, because the dynamic property
     * below already needs the port.
     */
    private static final int deployerServicePort = freePort();
    /** KM, which deployer-service calls, is the knowledgegraph program (019, its built jar). */
    private static KnowledgeGraphJar knowledgegraph;
    /** uibot, atdm and atmc (their built jars), whose caches deployer-service resets after a deploy */
    private static final List<ProgramJar> programs = new ArrayList<>();

    /**
     * Turns the checked IOException into an unchecked one, so the static field initializer can
     * call it.
     */
    private static int freePort() {
        try {
            return KnowledgeGraphJar.freePort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs before the context starts. It fixes deployer-service's domain to the chosen port even
     * though the process starts later, and points gitlab.url at target/git, where transferred
     * creates one repository per app.
     */
    @DynamicPropertySource
    static void deployerServiceDomain(DynamicPropertyRegistry registry) {
        registry.add("module.deployerService.domain", () -> "http://localhost:" + deployerServicePort);
        registry.add("gitlab.url", () -> "file://" + new File("target/git").getAbsolutePath());
    }

    /**
     * Starts the companions once; then, on every call, it points the env record for env at
     * deployer-service and waits for it to accept connections, returning its port. synchronized
     * and the null check keep the processes single even if tests run concurrently.
     */
    private synchronized int deployerService(String env) throws Exception {
        if (deployerService == null) {
            // The deployer-service jar is the first test classpath entry whose path contains
            // athena-deployer-service; if there is none, orElseThrow fails the call.
            String jar = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                    .filter(path -> path.contains("athena-deployer-service")).findFirst().orElseThrow();
            // Start order matters: knowledgegraph first, then uibot and atdm, which take its
            // domain or base, then atmc, which takes all three, and deployer-service last with the
            // knowledgegraph and atmc domains.
            knowledgegraph = new KnowledgeGraphJar("knowledgegraph-deployer.log");
            ProgramJar uibot = new ProgramJar("110_uibot/target/uibot-1.0.0-SNAPSHOT.jar", "uibot-deployer.log", "--themeMap.domainUri=" + knowledgegraph.domain);
            ProgramJar atdm = new ProgramJar("045_atdm/target/atdm-1.0.0-SNAPSHOT.jar", "atdm-deployer.log", "--themeMap.uri=" + knowledgegraph.base);
            ProgramJar atmc = new ProgramJar("056_atmc/target/athena-atmc-1.0.0-SNAPSHOT-exec.jar", "atmc-deployer.log", "--uibot.uri=" + uibot.domain + "/",
                    "--atdm.uri=" + atdm.domain + "/", "--themeMap.uri=" + knowledgegraph.base);
            programs.addAll(List.of(uibot, atdm, atmc));
            // The output and errors of deployer-service are merged and discarded, so its log is
            // not kept.
            deployerService = new ProcessBuilder("java", "-jar", jar, "--server.port=" + deployerServicePort,
                    "--module.km.domain=" + knowledgegraph.domain, "--module.atmc.domain=" + atmc.domain)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
            // Waits until each companion answers /api/env; deployer-service itself is checked only
            // by the port probe below.
            for (ProgramJar program : programs) {
                program.ready("/api/env");
            }
        }
        // Removing before inserting keeps one deploy_service record per env, so repeated calls
        // with test do not pile up records.
        deployerMongoTemplate.remove(new Query(Criteria.where("env").is(env).and("module").is("deploy_service")), "env");
        deployerMongoTemplate.insert(new Document(Map.of("env", env, "module", "deploy_service", "uri", "http://localhost:" + deployerServicePort)), "env");
        // applicationPostTask reloads the env collection into PreLoadData, as
        // envCollectionIsLoadedAtStart shows, so the new uri takes effect without a restart.
        applicationPostTask.run(null);
        // Makes up to 180 one-second probes; the loop ends after them whether or not the port
        // opened.
        for (int i = 0; i < 180 && !up(deployerServicePort); i++) {
            Thread.sleep(1000);
        }
        return deployerServicePort;
    }

    /**
     * Static, so it runs once after all tests; it stops nothing if no test started
     * deployer-service, and otherwise destroys it and stops knowledgegraph and every program.
     */
    @AfterAll
    static void stopDeployerService() {
        if (deployerService != null) {
            deployerService.destroy();
            knowledgegraph.stop();
            programs.forEach(ProgramJar::stop);
        }
    }

    @Test
    void espActionSyncGoesThroughDeployerService() throws Exception {
        // A fresh env name makes deployerService register a new record, which the sync endpoint
        // looks up by that name.
        String env = "env" + UUID.randomUUID().toString().substring(0, 8);
        deployerService(env);
        // Two action ids give two result entries, the second of which names esp_b2 in its message;
        // an empty id list is refused with code -1.
        JSONObject res = deployer(HttpMethod.GET, "/application/incrementSyncEspAction/" + env + "?actionIds=a1,b2", null);
        assertEquals(0, res.getIntValue("code"));
        assertEquals(2, res.getJSONArray("data").size());
        assertTrue(res.getJSONArray("data").getJSONObject(1).getString("msg").contains("esp_b2"));
        assertEquals(-1, deployer(HttpMethod.GET, "/application/incrementSyncEspAction/" + env + "?actionIds=", null).getIntValue("code"));
    }

    /**
     * Calls the designer service on the shared local endpoint with the IAM token in the
     * digi-middleware-auth-user header; the body goes through RestTemplate's own converter, not
     * through fastjson.
     */
    private JSONObject designer(String path, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("digi-middleware-auth-user", token);
        return JSON.parseObject(new RestTemplate().postForObject("http://localhost:9999/athena-designer" + path, new HttpEntity<>(body, headers), String.class));
    }

    /**
     * Saves the app with the name J plus its code and with the given app type and designs, then
     * compiles its develop branch. It returns the data field, the compile data code that the plans
     * and publishes refer to.
     */
    private String compiled(String app, int appType, Map<String, Object> designs) {
        designer("/application/save", Map.of("code", app, "name", "J " + app, "appType", appType, "designs", designs));
        return designer("/compile/compile", Map.of("application", app, "branch", "develop")).getString("data");
    }

    /**
     * Prepares env for a v3 plan: it registers env for the plan-service publish in region test,
     * reloads the envs, blacklists deployer-t9 for both deploy and switch in env, and gives
     * deployer-t1 a pipeline group whose plan-service node shows env for publish. It returns the
     * plan body for that env and app.
     */
    private Map<String, Object> plan(int port, String env, String app, String compileDataCode) throws Exception {
        // The env name is random per test, so this insert needs no removal first.
        deployerMongoTemplate.insert(new Document(Map.of("env", env, "module", "deploy_service", "uri", "http://localhost:" + port,
                "operate", "publish", "serviceId", "plan-service", "region", "test")), "env");
        applicationPostTask.run(null);
        // Each blacklist document is replaced as a whole, so only the current test's env keeps an
        // entry.
        deployerMongoTemplate.remove(new Query(Criteria.where("key").is("deployBlackList")), "presetData");
        deployerMongoTemplate.insert(new Document(Map.of("key", "deployBlackList", "value", Map.of(env, "deployer-t9"))), "presetData");
        deployerMongoTemplate.remove(new Query(Criteria.where("key").is("switchBlackList")), "presetData");
        deployerMongoTemplate.insert(new Document(Map.of("key", "switchBlackList", "value", Map.of(env, "deployer-t9"))), "presetData");
        // The pipeline of deployer-t1 is replaced as well, so only the latest env is visible in
        // it.
        deployerMongoTemplate.remove(new Query(Criteria.where("tenantId").is("deployer-t1")), "tenantPipeline");
        deployerMongoTemplate.insert(new Document(Map.of("tenantId", "deployer-t1", "groups", List.of(Map.of("groupName", "plan",
                "node", Map.of("serviceId", "plan-service", "envs", List.of(Map.of("env", env, "operate", "publish", "visible", true))))))), "tenantPipeline");
        return Map.of("env", env, "envServiceId", "plan-service", "applicationDataList", List.of(Map.of("application", app,
                "compileDataCode", compileDataCode, "applicationInfoDto", Map.of("individual", false))));
    }

    @Test
    void deployPlanOfACompiledAppIsQueuedOnceListedAndRunByTheConsumer() throws Exception {
        int port = deployerService("test-TEST");
        String app = "app" + UUID.randomUUID().toString().substring(0, 8);
        String env = "env" + UUID.randomUUID().toString().substring(0, 8);
        Map<String, Object> plan = plan(port, env, app, compiled(app, 1, Map.of()));
        // addDeployPlan answers with the deploy number in data; the log it creates is listed first
        // as waiting, under the name that compiled gave the app.
        JSONObject added = deployer(HttpMethod.POST, "/deploy/v3/addDeployPlan", plan);
        assertEquals(0, added.getIntValue("code"), added.toString());
        JSONObject log = deployer(HttpMethod.POST, "/deploy/v3/queryDeployLog", Map.of("pageNum", 1, "pageSize", 10, "operate", "publish", "env", env))
                .getJSONObject("data").getJSONArray("deployLogList").getJSONObject(0);
        assertEquals(List.of(app, "J " + app, added.getString("data"), "waiting"),
                List.of(log.getString("application"), log.getString("applicationName"), log.getString("deployNo"), log.getString("result")));

        // Adding the same plan again while the first is still queued is refused with code -1 and a
        // message that names the app.
        JSONObject again = deployer(HttpMethod.POST, "/deploy/v3/addDeployPlan", plan);
        assertEquals(-1, again.getIntValue("code"));
        assertTrue(again.getString("msg").contains(app));

        // The queued deploy runs only once the consumer is started; the loop waits up to 120 s
        // while the log reads waiting or executing.
        assertEquals(0, deployer(HttpMethod.GET, "/deploy/v3/startDeployConsumer", null).getIntValue("code"));
        Query byDeployNo = new Query(Criteria.where("deployNo").is(added.getString("data")));
        for (int i = 0; i < 120 && List.of("waiting", "executing").contains(deployerMongoTemplate.findOne(byDeployNo, Document.class, "deployLog").get("result")); i++) {
            Thread.sleep(1000);
        }
        assertEquals("success", deployerMongoTemplate.findOne(byDeployNo, Document.class, "deployLog").get("result"));
        // Each detail row becomes content:result; the three expected step rows, one of them the
        // publish step named after the app, must all read success.
        List<String> steps = deployer(HttpMethod.GET, "/deploy/v3/queryDeployDetail?deployNo=" + added.getString("data"), null).getJSONArray("data")
                .stream().map(d -> ((Map<?, ?>) d).get("content") + ":" + ((Map<?, ?>) d).get("result")).toList();
        assertTrue(steps.containsAll(List.of("解析编译包:success", "绑定租户与应用成果关系:success", "发布应用:" + app + ":success")), steps.toString());
    }

    @Test
    void customPublishRunsThroughDeployerServiceToKmForTheTenant() throws Exception {
        deployerService("test-TEST");
        String app = "app" + UUID.randomUUID().toString().substring(0, 8);
        String compileDataCode = compiled(app, 1, Map.of());
        MongoDatabase system = deployerMongoTemplate.getMongoDatabaseFactory().getMongoDatabase("knowledgegraphSystem");
        // The SYSTEM paradigm relation for this app is inserted first, so that
        // componentStructuredList can carry its code, pd plus the app, after the publish.
        system.getCollection("applicationRelation").insertOne(new Document(Map.of("appCode", app, "version", "1.0", "tenantId", "SYSTEM",
                "type", "paradigm", "code", "pd-" + app)));
        // publishEntityList asks for a custom publish of action a1 only; the module publish log
        // then records the module list with just action and the compiled data file id that the
        // designer holds for this compile data code.
        JSONObject published = deployer(HttpMethod.POST, "/deploy/v3/publish", Map.of("env", "test", "tenantUsers", List.of(Map.of("tenantId", "deployer-t1")),
                "applicationDataList", List.of(Map.of("application", app, "compileDataCode", compileDataCode,
                        "publishEntityList", List.of(Map.of("type", "action", "pkValue", "a1"))))));
        assertEquals(0, published.getIntValue("code"), published.toString());
        assertEquals("pd-" + app, system.getCollection("componentStructuredList").find(new Document("appCode", app)).first().getString("paradigm"));
        Document log = deployerMongoTemplate.getMongoDatabaseFactory().getMongoDatabase("deployer").getCollection("modulePublishLog")
                .find(new Document("application", app)).first();
        String fileId = JSON.parseObject(new RestTemplate().getForObject("http://localhost:9999/athena-designer/compile/queryCompiledDataByCode?code="
                + compileDataCode, String.class)).getJSONObject("data").getString("compiledDataFileId");
        assertEquals(List.of(fileId, List.of("action")), List.of(log.get("compiledDataFileId"), log.get("module")));
    }

    @Test
    void standardPublishWritesTheCompiledAppIntoTheTenantData() throws Exception {
        // The standard publish has no publishEntityList; it logs a publish deployLog with version
        // 1.0 and writes the knowledgegraph application document with that version.
        deployerService("test");
        String app = "app" + UUID.randomUUID().toString().substring(0, 8);
        String compileDataCode = compiled(app, 1, Map.of());
        deployer(HttpMethod.POST, "/deploy/v3/publish", Map.of("env", "test", "tenantUsers", List.of(Map.of("tenantId", "deployer-t1")),
                "applicationDataList", List.of(Map.of("application", app, "compileDataCode", compileDataCode))));
        assertEquals("1.0", deployerMongoTemplate.findOne(new Query(Criteria.where("application").is(app).and("type").is("publish")),
                Document.class, "deployLog").get("version"));
        Document written = deployerMongoTemplate.getMongoDatabaseFactory().getMongoDatabase("knowledgegraph").getCollection("application")
                .find(new Document("application", app)).first();
        assertEquals(List.of("J " + app, "1.0"), List.of(written.get("name"), written.get("version")));
    }

    @Test
    void standardPublishPublishesTheAppsTbbReportToItsTenants() throws Exception {
        deployerService("test");
        String app = "app" + UUID.randomUUID().toString().substring(0, 8);
        // Makes the same TBB check as the legacy test, but through the v3 publish, with the app
        // compiled inline.
        deployer(HttpMethod.POST, "/deploy/v3/publish", Map.of("env", "test", "tenantUsers", List.of(Map.of("tenantId", "deployer-t1"), Map.of("tenantId", "deployer-t2")),
                "applicationDataList", List.of(Map.of("application", app, "compileDataCode", compiled(app, 1, tbbReport(app))))));
        assertEquals(List.of(List.of("res-" + app), List.of("res-" + app)), tbbReports(app));
    }

    /**
     * True when a TCP connection to the local port succeeds; try-with-resources closes the socket
     * at once.
     */
    private static boolean up(int port) {
        try (Socket ignored = new Socket("localhost", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    void deployLogIsSavedListedAndDeleted() {
        // Needs no deployer-service: the log is saved, found in the private publish list, deleted
        // by application and then gone, and no deploy env is left for the app.
        String app = "app" + UUID.randomUUID().toString().substring(0, 8);
        assertEquals(0, deployer(HttpMethod.POST, "/deploy/v3/saveDeployLog",
                Map.of("application", app, "tenantIdList", List.of("deployer-t1"), "allowCustomPublish", true)).getIntValue("code"));
        assertTrue(deployer(HttpMethod.GET, "/deploy/v3/privateQueryDeployLog?type=publish", null).getJSONArray("data")
                .stream().anyMatch(log -> app.equals(((Map<?, ?>) log).get("application"))));

        assertEquals(0, deployer(HttpMethod.GET, "/delete/app/deleteDeployLogByApplication?application=" + app, null).getIntValue("code"));
        assertTrue(deployer(HttpMethod.GET, "/deploy/v3/privateQueryDeployLog?type=publish", null).getJSONArray("data")
                .stream().noneMatch(log -> app.equals(((Map<?, ?>) log).get("application"))));
        assertTrue(deployer(HttpMethod.POST, "/delete/app/queryDeployEnvByApp", Map.of("application", app)).getJSONArray("data").isEmpty());
    }

    @Test
    void compileForTransferRejectsPathsOutsideTheDataFolderAndUnknownRepositories() {
        // Gives three answers: snm is skipped with the data Skip application!, a name holding ../
        // is refused as Invalid application!, and an app with no repository fails with code -1.
        assertEquals("Skip application!", deployer(HttpMethod.POST, "/compare/compileAppForTransferData", Map.of("application", "snm")).getString("data"));
        assertEquals("Invalid application!", deployer(HttpMethod.POST, "/compare/compileAppForTransferData", Map.of("application", "../x")).getString("msg"));
        assertEquals(-1, deployer(HttpMethod.POST, "/compare/compileAppForTransferData", Map.of("application", "norepo", "branch", "develop")).getIntValue("code"));
    }

    /** Of the app whose designer data (a Git repository of its own) holds the given files, with deployer-service and knowledgegraph */
    private JSONObject transferred(String app, Map<String, Object> files) throws Exception {
        // deployer-service must run first, because the call creates knowledgegraph, whose domain
        // is read on the next line.
        deployerService("test");
        // Points the KM domain of the shared ModuleConfig at knowledgegraph; the change stays for
        // the rest of the context.
        moduleConfig.getKm().setDomain(knowledgegraph.domain);
        // The repository sits under target/git, the folder gitlab.url names, and takes the app as
        // its name.
        File repo = new File("target/git/" + app);
        try (Git git = Git.init().setDirectory(repo).setInitialBranch("master").call()) {
            // Each map key is a path inside the repository, and each value is written there as
            // JSON after its parent folders are created.
            for (Map.Entry<String, Object> file : files.entrySet()) {
                Files.createDirectories(new File(repo, file.getKey()).getParentFile().toPath());
                Files.writeString(new File(repo, file.getKey()).toPath(), JSON.toJSONString(file.getValue()));
            }
            git.add().addFilepattern(".").call();
            // setSign(false) commits unsigned, whatever the local Git signing setting is.
            git.commit().setMessage(app).setSign(false).call();
        }
        // Maps the app to its repository name, so compileAppForTransferData can find the
        // repository.
        gitLabConfig.getApplication().put(app, app);
        // Compiles the master branch as version 2.0; the response is returned after the data
        // folders are deleted.
        JSONObject res = deployer(HttpMethod.POST, "/compare/compileAppForTransferData", Map.of("application", app, "branch", "master", "version", "2.0"));
        FileSystemUtils.deleteRecursively(new File(Constant.ATHENA_DATA_PATH));
        FileSystemUtils.deleteRecursively(new File(Constant.DESIGNER_DATA_PATH));
        return res;
    }

    @Test
    void compileForTransferWritesTheAppsTagsWithTheirTranslations() throws Exception {
        String app = "app" + UUID.randomUUID().toString().substring(0, 8);
        // The AdTag file carries a name per locale in lang.name; each must become a Language node
        // linked from the Tag by TRANSLATION, listed as locale:name in sorted order.
        JSONObject res = transferred(app, Map.of("mongo/knowledgegraphSystem/principleDetail/d1.json", Map.of("code", "d-" + app),
                "neo4j/AdTag/t1.json", Map.of("id", 1, "code", "T1", "name", "Tag one", "category", "DISPLAY", "common", true,
                        "lang", Map.of("name", Map.of("en_US", "Tag one", "zh_TW", "標籤一")))));
        assertEquals(0, res.getIntValue("code"), res.toString());
        assertEquals(List.of("en_US:Tag one", "zh_TW:標籤一"), Neo4jManager.getNeo4jManager().ExecuteQuery("match (:Tag {athena_namespace: $app, code: 'T1'})"
                + "-[:TRANSLATION]->(l:Language) return l.locale + ':' + l.name as name order by name", Map.of("app", app)).stream().map(l -> l.get("name")).toList());
    }

    @Test
    void compileForTransferWritesAnActivityTagWithoutOpenWindow() throws Exception {
        String app = "app" + UUID.randomUUID().toString().substring(0, 8);
        // An ACTIVITY tag with taskCode T1: the only Tag node in the app's namespace has code T1,
        // not the file's code A1.
        JSONObject res = transferred(app, Map.of("mongo/knowledgegraphSystem/principleDetail/d1.json", Map.of("code", "d-" + app),
                "neo4j/AdTag/t1.json", Map.of("id", 1, "code", "A1", "name", "Task one", "category", "ACTIVITY", "common", false, "taskCode", "T1")));
        assertEquals(0, res.getIntValue("code"), res.toString());
        assertEquals(List.of("T1"), Neo4jManager.getNeo4jManager().ExecuteQuery("match (t:Tag {athena_namespace: $app}) return t.code as code",
                Map.of("app", app)).stream().map(t -> t.get("code")).toList());
    }

    @Test
    void compileForTransferOfAnAppKnowledgegraphDoesNotHoldClearsOnlyItsOwnData() throws Exception {
        String app = "app" + UUID.randomUUID().toString().substring(0, 8);
        MongoCollection<Document> details = deployerMongoTemplate.getMongoDatabaseFactory().getMongoDatabase("knowledgegraphSystem").getCollection("principleDetail");
        // This principleDetail document carries no athena_namespace.
        details.insertOne(new Document("code", "other-" + app));
        // The app is not registered in knowledgegraphSystem.application here; afterwards the
        // unrelated document is still there, and exactly one document, the one from d1.json,
        // carries the app's namespace.
        assertEquals(0, transferred(app, Map.of("mongo/knowledgegraphSystem/principleDetail/d1.json", Map.of("code", "d-" + app))).getIntValue("code"));
        assertEquals(List.of(1L, 1L), List.of(details.countDocuments(new Document("code", "other-" + app)), details.countDocuments(new Document("athena_namespace", app))));
    }

    @Test
    void compileForTransferOfAnAppKnowledgegraphHoldsReplacesItsOwnDataAndKeepsOtherApps() throws Exception {
        String app = "app" + UUID.randomUUID().toString().substring(0, 8);
        MongoDatabase kgSystem = deployerMongoTemplate.getMongoDatabaseFactory().getMongoDatabase("knowledgegraphSystem");
        // Registering the app changes the outcome: its old document is removed, the other
        // namespace's document is kept, and the one from d1.json is the only one left in the app's
        // namespace, giving the counts 1, 0 and 1.
        kgSystem.getCollection("application").insertOne(new Document("code", app).append("name", app));
        MongoCollection<Document> details = kgSystem.getCollection("principleDetail");
        details.insertMany(List.of(new Document("code", "other-" + app).append("athena_namespace", "other-" + app), new Document("code", "old-" + app).append("athena_namespace", app)));
        assertEquals(0, transferred(app, Map.of("mongo/knowledgegraphSystem/principleDetail/d1.json", Map.of("code", "d-" + app))).getIntValue("code"));
        assertEquals(List.of(1L, 0L, 1L), List.of(details.countDocuments(new Document("code", "other-" + app)),
                details.countDocuments(new Document("code", "old-" + app)), details.countDocuments(new Document("athena_namespace", app))));
    }

    @Test
    void routerKeyTestIsAnsweredByKnowledgegraph() throws Exception {
        deployerService("test");
        // The router key check for env test and deployer-t1 must return the fixed success text
        // from knowledgegraph.
        assertEquals("接口通过", deployer(HttpMethod.GET, "/compare/testKgRouterKey?env=test&routerKey=deployer-t1", null).getString("data"));
    }

    @Test
    void taskCleanScheduleRecordsItsRun() throws Exception {
        // Run directly, the schedule stores its last execution time under DeployTaskCleanSchedule;
        // that time must be no earlier than the start taken before the run.
        long start = System.currentTimeMillis();
        deployTaskCleanSchedule.run();
        assertTrue(cronJobExecutionTimeService.getLastExecuteTime("DeployTaskCleanSchedule").getLastExecuteTime().getTime() >= start);
    }

    /** queues the plan (deploy or switch) and lets the consumer run its tasks until none is left to run now: the deploy number */
    private String runInNewMode(String path, Map<String, Object> plan) throws Exception {
        Object added = deployer(HttpMethod.POST, path, plan).get("data");
        // addDeployPlan answers with the deploy number as a string, and addSwitchPlan with an
        // object whose id is that number; both cases are handled here.
        String deployNo = added instanceof String no ? no : ((JSONObject) added).getString("id");
        deployer(HttpMethod.GET, "/deploy/v3/startDeployConsumer", null);
        settle(deployNo);
        return deployNo;
    }

    /** waits until the consumer ran every task it can: none is executing, and none waits unless one waits for an outside result */
    private void settle(String deployNo) throws InterruptedException {
        // Keeps waiting while no task of the deploy has any of the four statuses yet, while one is
        // executing, or while one is waiting with none waiting for an outside result. For example,
        // tasks success, waiting and waitingExecuteResult end the wait, while tasks success and
        // waiting do not; either way the wait stops after 60 one-second sleeps.
        for (int i = 0; i < 60 && (!tasks(deployNo, "waiting", "executing", "waitingExecuteResult", "success")
                || tasks(deployNo, "executing") || tasks(deployNo, "waiting") && !tasks(deployNo, "waitingExecuteResult")); i++) {
            Thread.sleep(1000);
        }
    }

    private boolean tasks(String deployNo, String... status) {
        // True when any deployTask of the deploy has one of the statuses; the cast hands the array
        // to in as its varargs array.
        return deployerMongoTemplate.exists(new Query(Criteria.where("deployNo").is(deployNo).and("status").in((Object[]) status)), "deployTask");
    }

    /** the log check resumes the tasks left after KM's result and closes the log: the tasks, type to status */
    private Map<Object, Object> closed(String deployNo) throws Exception {
        // Two rounds of log check, a 1.5 s pause and settle give the consumer time to run the
        // tasks the check resumed; then the log is waited on for up to 30 s while it still reads
        // executing.
        Query byDeployNo = new Query(Criteria.where("deployNo").is(deployNo));
        for (int run = 0; run < 2; run++) {
            deployLogCheckSchedule.run();
            Thread.sleep(1500);
            settle(deployNo);
        }
        for (int i = 0; i < 30 && "executing".equals(deployerMongoTemplate.findOne(byDeployNo, Document.class, "deployLog").get("result")); i++) {
            Thread.sleep(1000);
        }
        // The log result goes under log and each task's status under its type. A HashMap is needed
        // because Map.of is immutable, and two tasks of one type would keep only the last one
        // read.
        Map<Object, Object> tasks = new HashMap<>(Map.of("log", deployerMongoTemplate.findOne(byDeployNo, Document.class, "deployLog").get("result")));
        deployerMongoTemplate.find(byDeployNo, Document.class, "deployTask").forEach(t -> tasks.put(t.get("type"), t.get("status")));
        return tasks;
    }

    /** a deploy whose KM data publish deployer-service reports finished, as it calls back */
    private Map<Object, Object> deployInNewMode(Map<String, Object> plan) throws Exception {
        String deployNo = runInNewMode("/deploy/v3/addDeployPlan", plan);
        // The callback names the deploy number as deployLogId, the first app of the plan, status
        // success and type publish, reporting the KM data publish as finished.
        Map<String, Object> result = Map.of("deployLogId", deployNo, "application", ((List<?>) plan.get("applicationDataList")).stream()
                .map(a -> ((Map<?, ?>) a).get("application")).findFirst().orElseThrow(), "status", "success", "type", "publish", "logs", List.of(Map.of("msg", "done")));
        assertEquals(0, deployer(HttpMethod.POST, "/deploy/v3/changeKmDataPublishStatus", result).getIntValue("code"));
        return closed(deployNo);
    }

    private MongoCollection<Document> kmDeployRecords() {
        // The KM records in the deployer database, which the tests below look up by deployerLogId,
        // eventId, type and status.
        return deployerMongoTemplate.getMongoDatabaseFactory().getMongoDatabase("deployer").getCollection("kmDeployRecord");
    }

    /** waits (75 s at most) for deployer-service's KM record matching {@code record}, then the task check reads KM's result */
    private void kmFinished(Document record) throws InterruptedException {
        for (int i = 0; i < 75 && kmDeployRecords().find(record).first() == null; i++) {
            Thread.sleep(1000);
        }
        // The task status check runs once, even when no record showed up within the wait.
        deployTaskStatusCheckSchedule.run();
    }

    private void newMode(String env, String app) {
        // Replaces the whole deploy_switch_compatible_param entry with env mapped to just this
        // app; the tests of the task-node flow call this before building the plan.
        deployerMongoTemplate.remove(new Query(Criteria.where("key").is("deploy_switch_compatible_param")), "presetData");
        deployerMongoTemplate.insert(new Document(Map.of("key", "deploy_switch_compatible_param", "value", Map.of(env, List.of(app)))), "presetData");
    }

    @Test
    void newModeDeployRunsItsTaskNodesAndTheLogCheckClosesIt() throws Exception {
        int port = deployerService("test-TEST");
        String app = "app" + UUID.randomUUID().toString().substring(0, 8);
        String env = "env" + UUID.randomUUID().toString().substring(0, 8);
        newMode(env, app);
        // App type 10 with one adTemplate design adds the adtemplate_publish task to the expected
        // set.
        Map<String, Object> designs = Map.of("adTemplate", List.of(Map.of("id", "tpl-" + app, "name", "Template")));
        // After the callback and the log check, every task (keyed by type) and the log itself must
        // read success.
        assertEquals(Map.of("log", "success", "km_data_publish", "success", "gmc_create_update", "success", "iam_tenant_auth", "success",
                "adtemplate_publish", "success", "clear_cache", "success"), deployInNewMode(plan(port, env, app, compiled(app, 10, designs))));
        // deployer-service's gmc endpoint must then return the app's goods info under its designer
        // name.
        assertEquals("J " + app, JSON.parseObject(new RestTemplate().getForObject("http://localhost:" + port
                + "/athena-deployer-service/gmc/gmcGoodInfo/" + app, String.class)).getJSONObject("data").getString("name"));

        // A second deploy of the app, compiled without templates, must run
        // adtemplate_publish_stop; Arrays.asList accepts a null, so an absent task fails the
        // assertion instead of throwing.
        Map<Object, Object> again = deployInNewMode(plan(port, env, app, compiled(app, 10, Map.of())));
        assertEquals(Arrays.asList("success", "success"), Arrays.asList(again.get("log"), again.get("adtemplate_publish_stop")), again.toString());
    }

    @Test
    void kmDataPublishGoesToKmThroughDeployerServiceAndTheTaskCheckFetchesItsResult() throws Exception {
        int port = deployerService("test-TEST");
        String app = "app" + UUID.randomUUID().toString().substring(0, 8);
        String env = "env" + UUID.randomUUID().toString().substring(0, 8);
        newMode(env, app);
        String deployNo = runInNewMode("/deploy/v3/addDeployPlan", plan(port, env, app, compiled(app, 1, Map.of())));
        Query km = new Query(Criteria.where("deployNo").is(deployNo).and("type").is("km_data_publish"));
        // The KM record for the deploy number is already there when runInNewMode returns, for this
        // app and with type publish.
        Document record = kmDeployRecords().find(new Document("deployerLogId", deployNo)).first();
        assertEquals(List.of(app, "publish"), List.of(record.get("application"), record.get("type")));
        // Waits for that record to turn success; the task status check then copies KM's result
        // onto the km_data_publish task.
        kmFinished(new Document("deployerLogId", deployNo).append("status", "success"));
        assertEquals("success", deployerMongoTemplate.findOne(km, Document.class, "deployTask").get("status"));
        assertEquals("success", closed(deployNo).get("log"));
    }

    @Test
    void newModeSwitchAfterADeployRunsItsSwitchTasks() throws Exception {
        int port = deployerService("test-TEST");
        String app = "app" + UUID.randomUUID().toString().substring(0, 8);
        String env = "env" + UUID.randomUUID().toString().substring(0, 8);
        newMode(env, app);
        Map<String, Object> plan = plan(port, env, app, compiled(app, 10, Map.of()));
        assertEquals("success", deployInNewMode(plan).get("log"));
        // The switch plan reuses the deploy plan; runInNewMode reads its number from the id field
        // of the answer.
        String switchNo = runInNewMode("/deploy/v3/addSwitchPlan", plan);
        // The switch's KM record has type switch; once it reads success, the expected tasks are
        // km_data_switch, iam_tenant_auth and clear_cache, all success.
        kmFinished(new Document("deployerLogId", switchNo).append("type", "switch").append("status", "success"));
        assertEquals(Map.of("log", "success", "km_data_switch", "success", "iam_tenant_auth", "success", "clear_cache", "success"), closed(switchNo));
    }

    @Test
    void dmcTokenIsRefreshed() {
        // The refresh must replace the token the DMCTokenBean holds with a different one.
        String before = dmcTokenBean.getToken();
        dmcSchedule.refreshToken();
        assertNotEquals(before, dmcTokenBean.getToken());
    }

    @Test
    void envCollectionIsLoadedAtStart() throws Exception {
        String env = "env" + UUID.randomUUID().toString().substring(0, 8);
        // The uri is only stored and never called, so any value shows the load; PreLoadData keys
        // it as env plus -deploy_service.
        deployerMongoTemplate.insert(new Document(Map.of("env", env, "module", "deploy_service", "uri", "http://localhost:8054")), "env");
        applicationPostTask.run(null);
        assertEquals("http://localhost:8054", preLoadData.getEnvUrl().get(env + "-deploy_service"));
    }

    @Test
    void requestsNeedATokenIamIssued() {
        // A missing or unknown token ends in HTTP 500, while the IAM token passes with code 0;
        // privateEnv answers code 0 with no token at all.
        assertEquals(500, call(HttpMethod.GET, "/athenadeployer/deploy/v3/getCache?key=k", null, null, null).getIntValue("status"));
        assertEquals(500, call(HttpMethod.GET, "/athenadeployer/deploy/v3/getCache?key=k", null, "token", "forged").getIntValue("status"));
        assertEquals(0, deployer(HttpMethod.GET, "/deploy/v3/getCache?key=k", null).getIntValue("code"));
        assertEquals(0, call(HttpMethod.GET, "/athenadeployer/deploy/v3/privateEnv", null, null, null).getIntValue("code"));
    }

    @Test
    void oneProcessServesDeployerAndDesigner() {
        // A path outside both context roots answers 404 in its code field.
        assertEquals(404, call(HttpMethod.GET, "/elsewhere/x", null, null, null).getIntValue("code"));

        // The designer login takes the same user and password as the IAM sign-in and returns its
        // own token, whose team id is deployer-t1, the tenant the user signed in with.
        JSONObject login = call(HttpMethod.POST, "/athena-designer/user/v2/login", Map.of("name", user, "passwordHash", "pw"), null, null);
        assertEquals(200, login.getIntValue("code"));
        String designerToken = login.getJSONObject("data").getString("token");
        assertEquals("deployer-t1", call(HttpMethod.GET, "/athena-designer/user/tenantTeamId", null,
                "digi-middleware-auth-user", designerToken).getString("data"));

        // A wrong password must not give code 200.
        JSONObject wrong = call(HttpMethod.POST, "/athena-designer/user/v2/login", Map.of("name", user, "passwordHash", "other"), null, null);
        assertNotEquals(200, wrong.getIntValue("code"));
    }

    @Test
    void tenantsAreListedAForeignTenantIsRefusedAndLogoutEndsTheToken() {
        // Signing the same user in for deployer-t2 as well gives the user two tenants, listed as
        // deployer-t1 then deployer-t2.
        new RestTemplate().postForObject("http://localhost:9999/api/iam/v2/identity/login",
                Map.of("userId", user, "passwordHash", "pw", "tenantId", "deployer-t2"), Map.class);
        String designerToken = designerLogin();
        JSONObject tenants = call(HttpMethod.GET, "/athena-designer/tenant/queryUserTenants", null, "digi-middleware-auth-user", designerToken);
        assertEquals(List.of("deployer-t1", "deployer-t2"), tenants.getJSONArray("data").stream().map(t -> ((Map<?, ?>) t).get("id")).toList());

        // The user never signed in for deployer-t9, so the change is refused with a message that
        // names it.
        JSONObject foreign = call(HttpMethod.POST, "/athena-designer/user/changeTenantId", Map.of("tenantId", "deployer-t9"),
                "digi-middleware-auth-user", designerToken);
        assertTrue(foreign.getString("msg").contains("tenant not authorized: deployer-t9"));
        JSONObject changed = call(HttpMethod.POST, "/athena-designer/user/changeTenantId", Map.of("tenantId", "deployer-t2"),
                "digi-middleware-auth-user", designerToken);
        HttpHeaders iamToken = new HttpHeaders();
        // The change to deployer-t2 returns a new IAM token, and IAM's analyze endpoint must read
        // deployer-t2 from it.
        iamToken.set("digi-middleware-auth-user", changed.getJSONObject("data").getString("iamToken"));
        assertEquals("deployer-t2", new RestTemplate().exchange("http://localhost:9999/api/iam/v2/identity/token/analyze", HttpMethod.POST,
                new HttpEntity<>(iamToken), Map.class).getBody().get("tenantId"), changed.toString());

        // After logout, the old designer token gives HTTP 500.
        assertEquals(200, call(HttpMethod.POST, "/athena-designer/user/logout", null, "digi-middleware-auth-user", designerToken).getIntValue("code"));
        assertEquals(500, call(HttpMethod.GET, "/athena-designer/user/tenantTeamId", null, "digi-middleware-auth-user", designerToken).getIntValue("status"));
    }

    private String designerLogin() {
        return call(HttpMethod.POST, "/athena-designer/user/v2/login", Map.of("name", user, "passwordHash", "pw"), null, null)
                .getJSONObject("data").getString("token");
    }

    /**
     * Stores a ManageBackgroundUser with this user's name; saving a designer answers 4006 until
     * this record exists.
     */
    private void becomeManager() {
        ManageBackgroundUser manager = new ManageBackgroundUser();
        manager.setName(user);
        designerStore.insert(manager);
    }

    /**
     * Saves a designer of the given type, named designer plus the type, which the asset test later
     * expects as assetName.
     */
    private JSONObject saveDesigner(String designerToken, String type) {
        return call(HttpMethod.POST, "/athena-designer/assembly/designer/d/save",
                Map.of("type", type, "name", "designer " + type, "description", "assembly"), "digi-middleware-auth-user", designerToken);
    }

    @Test
    void assemblyDesignerIsSavedPublishedAndServedAtRuntime() {
        String designerToken = designerLogin();
        String type = "d" + UUID.randomUUID().toString().substring(0, 8);
        // Before becomeManager the save is refused with 4006, and after it a second save succeeds
        // with code 200.
        assertEquals(4006, saveDesigner(designerToken, type).getIntValue("code"));

        becomeManager();
        JSONObject saved = saveDesigner(designerToken, type);
        assertEquals(200, saved.getIntValue("code"));
        String id = saved.getJSONObject("data").getString("id");
        // Publishing makes the runtime read r plus the id return the designer with status online.
        assertEquals(200, call(HttpMethod.GET, "/athena-designer/assembly/designer/d/" + id + "/publish", null,
                "digi-middleware-auth-user", designerToken).getIntValue("code"));
        JSONObject runtime = call(HttpMethod.GET, "/athena-designer/assembly/designer/r/" + id, null, "digi-middleware-auth-user", designerToken);
        assertEquals(type, runtime.getJSONObject("data").getString("type"));
        assertEquals("online", runtime.getJSONObject("data").getString("status"));
    }

    @Test
    void mockDataFollowsTheActionMetadata() {
        // qty is a single integer of size 3 inside an array of orders objects.
        Map<String, Object> qty = Map.of("data_name", "qty", "data_type", "integer", "is_array", false, "size", "3");
        Map<String, Object> orders = Map.of("data_name", "orders", "data_type", "object", "is_array", true, "field", List.of(qty));
        // The page info describes the last page: 23 results at 10 per page, page 3, so that page
        // holds 23 - 20 = 3 items, the orders count expected below.
        Map<String, Object> lastPage = Map.of("totalResults", 23, "pageNo", 3, "pageSize", 10);
        JSONObject parameter = call(HttpMethod.POST, "/athena-designer/mock/getMockDataByAction",
                Map.of("metaDataDto", orders, "isPaginate", true, "pageInfo", lastPage), "digi-middleware-auth-user", designerLogin())
                .getJSONObject("std_data").getJSONObject("parameter");
        assertEquals(3, parameter.getJSONArray("orders").size());
        // Each qty value is a string of 3 characters, following its size.
        assertEquals(3, parameter.getJSONArray("orders").getJSONObject(0).getString("qty").length());
        // orders_attr carries the total count 23 as tt_cnt.
        assertEquals(23, parameter.getJSONObject("orders_attr").getIntValue("tt_cnt"));
    }

    @Test
    void designerExportIsParsedBackOnImport() {
        String designerToken = designerLogin();
        becomeManager();
        String type = "d" + UUID.randomUUID().toString().substring(0, 8);
        String id = saveDesigner(designerToken, type).getJSONObject("data").getString("id");
        // The export answers with a download URL in data, and the zip bytes are fetched from it.
        JSONObject export = call(HttpMethod.POST, "/athena-designer/assembly/solutionPlan/combined/export",
                Map.of("designerIdList", List.of(id)), "digi-middleware-auth-user", designerToken);
        byte[] zip = new RestTemplate().getForObject(export.getString("data"), byte[].class);

        JSONObject parsed = upload("/athena-designer/assembly/designer/import/parse", zip, designerToken);
        JSONObject item = parsed.getJSONObject("data").getJSONArray("designerList").getJSONObject(0);
        assertEquals(type, item.getJSONObject("data").getString("type"));
        // The parsed designer keeps its type and is flagged as a duplicate, because the same
        // designer still exists.
        assertTrue(item.getBoolean("isDuplicate"));

        // The import confirms by the parse's importId and overrides the existing designer, which
        // then comes back in successDesignerIds.
        Map<String, Object> confirm = Map.of("importId", parsed.getJSONObject("data").getString("importId"), "designerOverrideMode", "override",
                "designerList", List.of(Map.of("id", id, "type", type)));
        JSONObject imported = call(HttpMethod.POST, "/athena-designer/assembly/solutionPlan/combined/import", confirm,
                "digi-middleware-auth-user", designerToken);
        assertEquals(List.of(id), imported.getJSONObject("data").getJSONArray("successDesignerIds"));
    }

    /**
     * Posts the zip as a multipart file field named file with the designer token; the answer is
     * read as a string and parsed by fastjson.
     */
    private JSONObject upload(String path, byte[] zip, String designerToken) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        headers.set("digi-middleware-auth-user", designerToken);
        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // ByteArrayResource has no file name of its own, so the anonymous subclass supplies one;
        // without it the part is not sent as a file upload.
        form.add("file", new ByteArrayResource(zip) {
            @Override
            public String getFilename() {
                return "assembly.zip";
            }
        });
        return JSON.parseObject(http.postForObject(path, new HttpEntity<>(form, headers), String.class));
    }

    @Test
    void importedAndPublishedAssetTypeIsCollectedOnItsSchedule() throws Exception {
        String designerToken = designerLogin();
        becomeManager();
        // A designer whose name the collection job will copy: designer plus its type.
        String designerType = "d" + UUID.randomUUID().toString().substring(0, 8);
        String designerId = saveDesigner(designerToken, designerType).getJSONObject("data").getString("id");
        call(HttpMethod.GET, "/athena-designer/assembly/designer/d/" + designerId + "/publish", null, "digi-middleware-auth-user", designerToken);

        String type = "a" + UUID.randomUUID().toString().substring(0, 8);
        // The executor calls this application's designer runtime list with the designer token. The
        // request script searches for the designer type, and the response script maps each
        // returned designer to an asset insert whose code is the designer id, with this asset type
        // and the designer name.
        Map<String, Object> executor = Map.of("type", "http", "url", http.getRootUri() + "/athena-designer/assembly/designer/r/list",
                "headers", Map.of("digi-middleware-auth-user", designerToken), "startTime", LocalDateTime.now().minusHours(1).toString(),
                "requestScript", "context.requestBody.condition = {searchContent: '" + designerType + "'}; context;",
                "responseScript", "context.responseBody = {code: 0, data: context.responseBody.data.data.map(function (d) {"
                        + " return {op: 'insert', data: {code: d.id, type: '" + type + "', assetName: d.name}}; })}; context;");
        // The cron value fires every second, so the collection runs soon after the import
        // publishes the type.
        Map<String, Object> assetType = Map.of("objId", "x" + type, "key", type, "type", type, "name", "collected " + type,
                "dataCollectConfig", Map.of("trigger", Map.of("type", "cron", "value", "* * * * * ?"), "executor", executor));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The import zip holds a single assetTypes.json entry with the asset type list as UTF-8
        // JSON.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("assetTypes.json"));
            out.write(JSON.toJSONString(List.of(assetType)).getBytes(StandardCharsets.UTF_8));
        }
        JSONObject parsed = upload("/athena-designer/assembly/assetType/import/parse", zip.toByteArray(), designerToken);
        // publish true imports and publishes the type, overriding any type with the same id;
        // successAssetTypeIds gives its id.
        Map<String, Object> confirm = Map.of("importId", parsed.getJSONObject("data").getString("importId"), "publish", true,
                "assetTypeList", List.of(Map.of("id", "x" + type, "type", type, "overrideMode", "override")));
        String assetTypeId = call(HttpMethod.POST, "/athena-designer/assembly/solutionPlan/combined/import", confirm,
                "digi-middleware-auth-user", designerToken).getJSONObject("data").getJSONArray("successAssetTypeIds").getString(0);

        Query collected = new Query(Criteria.where("type").is(type).and("code").is(designerId));
        // Polls up to 30 s for the asset the job inserts, keyed by the type and the designer id.
        for (int i = 0; i < 30 && designerStore.findOne(collected, Asset.class) == null; i++) {
            Thread.sleep(1000);
        }
        assertEquals("designer " + designerType, designerStore.findOne(collected, Asset.class).getAssetName());
        // Deleting the type's job stops the every-second collection once the test is done.
        assetQuartzJobManager.deleteJob(assetTypeId);
    }

    /** The KM data of an app deployed in an environment through deployer-service is cleaned through that environment's
     *  deployer-service: KM revokes the app's deploy of the tenant. */
    @Test
    void deleteKmCleansTheAppDeployedInTheEnvironment() throws Exception {
        int port = deployerService("test-TEST");
        String app = "app" + UUID.randomUUID().toString().substring(0, 8);
        String env = "env" + UUID.randomUUID().toString().substring(0, 8);
        newMode(env, app);
        String deployNo = runInNewMode("/deploy/v3/addDeployPlan", plan(port, env, app, compiled(app, 1, Map.of())));
        // The eventId of the deploy's KM record links it to KM's deploy log.
        String eventId = kmDeployRecords().find(new Document("deployerLogId", deployNo)).first().getString("eventId");
        // The KM cleanup is asked for the app in env only; it must answer code 0, after which KM's
        // log for that event reports ext status 4.
        JSONObject cleaned = deployer(HttpMethod.POST, "/delete/app/queryDeployLogByAppDeleteKm", Map.of("application", app, "envs", List.of(Map.of("env", env))));
        assertEquals(0, cleaned.getIntValue("code"), cleaned.toString());
        HttpHeaders headers = new HttpHeaders();
        headers.set("token", token);
        assertEquals(4, JSON.parseObject(new RestTemplate().postForObject("http://localhost:9999/km-deployer-service/deploy/deployLogs",
                new HttpEntity<>(Map.of("eventId", eventId), headers), String.class)).getJSONObject("ext").getIntValue("status"));
    }

    /** A solution plan that names designers but no designers for add is imported back from its export. */
    @Test
    void solutionPlanWithoutDesignersForAddIsImportedBack() {
        String designerToken = designerLogin();
        becomeManager();
        String type = "d" + UUID.randomUUID().toString().substring(0, 8);
        String designerId = saveDesigner(designerToken, type).getJSONObject("data").getString("id");
        String plan = "s" + UUID.randomUUID().toString().substring(0, 8);
        // The plan names the saved designer in designerList; the confirm below lists only the plan
        // and no designers to add.
        String planId = call(HttpMethod.POST, "/athena-designer/assembly/solutionPlan/d/save", Map.of("type", plan, "name", "plan " + plan,
                "description", "assembly", "designerList", List.of(Map.of("id", designerId, "type", type))), "digi-middleware-auth-user", designerToken)
                .getJSONObject("data").getString("id");
        JSONObject export = call(HttpMethod.POST, "/athena-designer/assembly/solutionPlan/combined/export",
                Map.of("solutionPlanIdList", List.of(planId)), "digi-middleware-auth-user", designerToken);
        // The plan export is downloaded and parsed by the solution plan parser.
        JSONObject parsed = upload("/athena-designer/assembly/solutionPlan/import/parse",
                new RestTemplate().getForObject(export.getString("data"), byte[].class), designerToken);
        Map<String, Object> confirm = Map.of("importId", parsed.getJSONObject("data").getString("importId"),
                "solutionPlanList", List.of(Map.of("id", planId, "type", plan, "overrideMode", "override")));
        JSONObject imported = call(HttpMethod.POST, "/athena-designer/assembly/solutionPlan/combined/import", confirm,
                "digi-middleware-auth-user", designerToken);
        // The plan must come back under its own id.
        assertEquals(List.of(planId), imported.getJSONObject("data").getJSONArray("successSolutionIds"), imported.toString());
    }
}

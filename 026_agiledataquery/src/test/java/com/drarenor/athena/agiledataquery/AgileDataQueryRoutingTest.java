/*
 * Boots agiledataquery in-process with KG routing switched on and a knowledgegraph jar running
 * beside it, then calls its HTTP endpoints to check which answers come back from KG and which are
 * made locally. start launches the jar first, because the app is started with kgUrl set to the
 * jar's domain. The random run suffix goes into every tenant, app, data set and action id, so rows
 * seeded into the shared MongoDB and Neo4j stores don't collide across runs. Tenant "local"+run is
 * the routing.tenantId and stays local; the tests send other ids such as "kg"+run and "kgT"+run as
 * routed tenants. Every authenticated request first signs in at the IAM login to get a token for
 * its tenant headers.
 */
package com.drarenor.athena.agiledataquery;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.knowledgegraph.KnowledgeGraphJar;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.neo4j.driver.AuthTokens;
import org.neo4j.driver.Driver;
import org.neo4j.driver.GraphDatabase;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.data.mongodb.core.MongoTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * agiledataquery with KG routing on, next to the knowledgegraph program (019, its built jar) that it forwards to; the
 * tenant on routing.tenantId stays local.
 */
class AgileDataQueryRoutingTest {

    /**
     * One client is shared by every request, including the IAM login and policy calls, and is
     * pinned to HTTP/1.1.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    private static KnowledgeGraphJar kg;
    private static ConfigurableApplicationContext context;
    private static String base;
    private static String run;

    @BeforeAll
    static void start() throws Exception {
        kg = new KnowledgeGraphJar("knowledgegraph-routing.log");
        // The first eight characters of a random UUID are all hex digits, so a suffix like
        // "3f9a0c12" yields ids such as "local3f9a0c12" and "ds13f9a0c12".
        run = UUID.randomUUID().toString().substring(0, 8);
        int port = KnowledgeGraphJar.freePort();
        // routing.tenantId names the one tenant that stays local; kgUrl points the forwarding at
        // the jar started just above.
        context = SpringApplication.run(AppBoot.class, "--server.port=" + port, "--routing.enabled=true",
                "--routing.tenantId=local" + run, "--kgUrl=" + kg.domain);
        base = "http://localhost:" + port;
    }

    @AfterAll
    static void stop() {
        context.close();
        kg.stop();
    }

    /**
     * A null body leaves the builder at its default GET.
     */
    private static String send(String url, String tenant) {
        return send(url, tenant, null);
    }

    private static String send(String url, String tenant, String body) {
        try {
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url));
            // A body turns the request into a JSON POST.
            if (body != null) {
                request.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body));
            }
            // Each authenticated call fetches a fresh token for the tenant; with a null tenant no
            // auth headers are sent at all.
            if (tenant != null) {
                request.header("token", token(tenant)).header("userId", "adqU").header("tenantId", tenant);
            }
            // The body is returned whatever the status code, so error envelopes reach the
            // assertions as JSON.
            return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
        } catch (Exception e) {
            // Any failure, including a failed login in token, becomes an empty body, so it shows
            // up where the caller parses the answer rather than as a thrown exception.
            return "";
        }
    }

    private static String token(String tenant) throws Exception {
        // Signs in as user adqU of the given tenant and returns the "token" field of the login
        // answer.
        return JSON.parseObject(HTTP.send(HttpRequest.newBuilder(URI.create("http://localhost:9999/api/iam/v2/identity/login"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(JSON.toJSONString(
                        Map.of("tenantId", tenant, "userId", "adqU", "passwordHash", "h")))).build(), HttpResponse.BodyHandlers.ofString()).body()).getString("token");
    }

    /** grants the user adqU an action of an app at the IAM stand-in */
    private static void grant(String tenant, String app, String module, String action) throws Exception {
        // The policy call is authorised with the tenant's own token and grants adqU one
        // module/action target on the app; its answer is not read.
        HTTP.send(HttpRequest.newBuilder(URI.create("http://localhost:9999/api/iam/v2/policy/batch/add")).header("Content-Type", "application/json")
                .header("digi-middleware-auth-user", token(tenant)).POST(HttpRequest.BodyPublishers.ofString(JSON.toJSONString(Map.of("tenantId", tenant,
                        "appId", app, "users", List.of(Map.of("id", "adqU")), "targets", List.of(Map.of("moduleId", module, "actionId", action)))))).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /** The data sets of an app that a user sees, and those marked authorised, are the ones IAM grants the user (KG's screen permission). */
    @Test
    void dataSetsFollowTheUsersIamGrants() throws Exception {
        String tenant = "local" + run;
        String app = "Ds" + run;
        // Both data sets go straight into KG's knowledgegraphSystem collection, under the same app
        // and version 2.0.
        for (String dataSet : List.of("ds1", "ds2")) {
            MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem").getCollection("agiledatainquiry_data_set")
                    .insertOne(new Document(Map.of("code", dataSet + run, "version", "2.0", "appCode", app, "name", dataSet)));
        }
        // Only ds1 is granted, with the data set code as the action id under module data-ask, so
        // ds2 is the ungranted control.
        grant(tenant, app, "data-ask", "ds1" + run);
        String path = base + "/restful/service/knowledgegraph/";
        // The caller is the local tenant, yet the expected lists follow the IAM grant made above.
        JSONArray seen = JSON.parseObject(send(path + "scene/queryDataSetsByApp", tenant, "{\"appCode\":\"" + app + "\"}")).getJSONArray("response");
        assertEquals(List.of("ds1" + run), seen.stream().map(d -> ((JSONObject) d).getString("code")).collect(Collectors.toList()));
        JSONArray marked = JSON.parseObject(send(path + "tenant/queryPermissionSceneByCode", tenant,
                "{\"codes\":[\"ds1" + run + "\",\"ds2" + run + "\"],\"userId\":\"adqU\"}")).getJSONArray("response");
        // The flags come back in the order of the codes asked: [ds1, ds2] gives [true, false].
        assertEquals(List.of(true, false), marked.stream().map(d -> ((JSONObject) d).getBoolean("isAuthorized")).collect(Collectors.toList()));
    }

    /** A published action's execution path, which agiledataquery asks KG for with the caller's action, tenant and parameters. */
    @Test
    void actionExecutionPathIsAnsweredByKg() {
        String action = "adqF" + run;
        try (Driver driver = GraphDatabase.driver("bolt://localhost:7687", AuthTokens.basic("neo4j", "neo4j"))) {
            // The action is created as a SYSTEM-tenant node at version 2.0 with expression a+b.
            driver.session().run("CREATE (:Action:FormulaAction {actionId:$a, expression:'a+b', target:'sum', version:'2.0', tenantId:'SYSTEM'})", Map.of("a", action));
        }
        // existingActionParams names "a" as already known; the test only checks that the first
        // action of the path carries the expression.
        JSONObject path = JSON.parseObject(send(base + "/restful/service/knowledgegraph/Action/queryExecutionPath", "local" + run,
                "{\"actionId\":\"" + action + "\",\"tenantId\":\"local" + run + "\",\"existingActionParams\":[\"a\"]}"));
        // The whole answer is the failure message, so a mismatch shows what KG returned.
        assertEquals("a+b", path.getJSONObject("response").getJSONArray("actions").getJSONObject(0).getString("expression"), path.toJSONString());
    }

    /** The metric data source of a local data set and of an id with none: the latter is asked of KG, which does not answer it
     *  yet, and its refusal comes back instead of the local data set's answer alone. */
    @Test
    void metricDataSourceAsksKgForIdsWithNoLocalDataSet() {
        String dataSet = "Md" + run;
        MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem").getCollection("agiledatainquiry_data_set")
                .insertOne(new Document(Map.of("code", dataSet, "version", "2.0", "appCode", "MdApp" + run, "name", "md")));
        // The first id has a local data set and the second has none, so the call is expected to
        // reach KG; the error text KG gives for an unserved path is what comes back.
        JSONObject answer = JSON.parseObject(send(base + "/restful/service/knowledgegraph/metric/metricDataSource", "local" + run,
                "{\"indicatorIds\":[\"" + dataSet + "\",\"graph" + run + "\"]}"));
        assertTrue(String.valueOf(answer.get("errorMessage")).contains("metric/metricDataSource is not served"), answer.toJSONString());
    }

    /** A user's screen is kept by KG and is a scene of its own until it is deleted. */
    @Test
    void userScreensAreKeptByKg() {
        String tenant = "local" + run;
        String path = base + "/restful/service/knowledgegraph/";
        // addUserScreen returns the new screen's code, which the later queries and the delete use.
        String code = JSON.parseObject(send(path + "screen/addUserScreen", tenant, "{\"config\":{\"name\":\"Ops board\"}}")).getJSONObject("response").getString("code");
        assertEquals("Ops board", JSON.parseObject(send(path + "screen/queryUserScreen", tenant, "{\"code\":\"" + code + "\"}")).getJSONObject("response").getString("name"));
        JSONObject scene = JSON.parseObject(send(path + "scene/querySceneMaps", tenant, "{\"code\":\"" + code + "\"}")).getJSONObject("response");
        // The screen also appears as a scene whose viewType is "screen" and whose title is the
        // screen name.
        assertEquals(List.of("screen", "Ops board"), List.of(scene.getString("viewType"), scene.getString("sceneTitle")));
        send(path + "screen/deleteUserScreen", tenant, "{\"codes\":[\"" + code + "\"]}");
        // After the delete the envelope carries no response at all.
        assertNull(JSON.parseObject(send(path + "screen/queryUserScreen", tenant, "{\"code\":\"" + code + "\"}")).get("response"));
    }

    /** A routed tenant's call is answered by KG, whose body comes back as KG gave it; the listed tenant is answered here. */
    @Test
    void callsRoutedToKg() {
        // The tenant row is written through agiledataquery's own mongoTemplate bean with version
        // 4.0, so both the routed and the local answer are expected to read 4.0.
        context.getBean("mongoTemplate", MongoTemplate.class).insert(new Document("tenantId", "kg" + run).append("version", "4.0"), "tenantEntity");
        String path = base + "/restful/service/knowledgegraph/tenant/tenantVersion?tenantId=";
        // The header tenant "kg"+run differs from routing.tenantId, so this call is routed.
        JSONObject routed = JSON.parseObject(send(path + "kg" + run, "kg" + run));
        assertEquals("4.0", routed.getString("response"), routed.toJSONString());
        // KG's body comes back untouched, so the "profile" key that the local answer carries is
        // absent.
        assertFalse(routed.containsKey("profile"), routed.toJSONString());
        // A tenant id with no tenantEntity row is answered with version 2.0.
        assertEquals("2.0", JSON.parseObject(send(path + "other" + run, "kg" + run)).getString("response"));
        // The same query from the local tenant is answered by agiledataquery itself, which adds
        // "profile".
        JSONObject local = JSON.parseObject(send(path + "kg" + run, "local" + run));
        assertEquals("4.0", local.getString("response"));
        assertTrue(local.containsKey("profile"), local.toJSONString());
    }

    /** The project and task lists of published definitions, for a local tenant (KG answers the task service) and a routed one. */
    @Test
    void projectAndTaskListsAreAnsweredByKg() {
        MongoDatabase datamap = MongoClients.create("mongodb://localhost:27017").getDatabase("datamap");
        // Project and task are seeded in the datamap database as SYSTEM definitions at version
        // 2.0, the task linked to the project by projectCode.
        datamap.getCollection("project").insertOne(new Document(Map.of("code", "P" + run, "name", "采购", "version", "2.0", "tenantId", "SYSTEM")));
        datamap.getCollection("task").insertOne(new Document(Map.of("code", "T" + run, "name", "审核", "projectCode", "P" + run, "version", "2.0", "tenantId", "SYSTEM")));
        String path = base + "/restful/service/knowledgegraph/task/";
        JSONObject project = JSON.parseObject(send(path + "projectListBasic", "local" + run, "{\"code\":[\"P" + run + "\"]}")).getJSONArray("response").getJSONObject(0);
        // The project's taskId is expected to equal its own code.
        assertEquals(List.of("P" + run, "P" + run), List.of(project.getString("code"), project.getString("taskId")));
        // The task list is asked for by a routed tenant, "kgT"+run.
        JSONObject task = JSON.parseObject(send(path + "taskList", "kgT" + run, "{\"projectCode\":\"P" + run + "\"}")).getJSONArray("response").getJSONObject(0);
        assertEquals(List.of("T" + run, "审核"), List.of(task.getString("activityId"), task.getString("activityName")));
    }

    /** The tenant init, the renewal notice and a data set app's command intentions that agiledataquery hands to KG. */
    @Test
    void tenantInitRenewalAndIntentionsAnsweredByKg() {
        String tenant = "local" + run;
        // The application is seeded as a SYSTEM definition; its code is the appCode of all three
        // calls.
        MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem").getCollection("application")
                .insertOne(new Document(Map.of("code", "Ci" + run, "name", "采购分析", "version", "2.0", "tenantId", "SYSTEM")));
        String path = base + "/restful/service/knowledgegraph/";
        JSONObject init = JSON.parseObject(send(path + "tenant/initTenantInfoV2", tenant, "{\"tenantId\":\"" + tenant + "\",\"tenantName\":\"T\",\"appCode\":\"Ci" + run + "\"}"));
        assertTrue(init.getJSONObject("response").containsKey("flag"), init.toJSONString());
        // The renewal notice answers with the integer 1.
        assertEquals(1, JSON.parseObject(send(path + "tenant/appRenewNotice", tenant, "{\"tenantId\":\"" + tenant + "\",\"appCode\":\"Ci" + run + "\"}")).getIntValue("response"));
        // GET with appCode in the query string; the intention's name is the seeded application's
        // name.
        assertEquals("采购分析", JSON.parseObject(send(path + "command/dataSetCommandIntentions?appCode=Ci" + run, tenant)).getJSONObject("response").getString("name"));
    }

    /** The customised components of the tenant's version, which agiledataquery forwards to KG. */
    @Test
    void customisedComponentsAreAnsweredByKg() {
        String app = "Cc" + run;
        // Two configs share app and chunk name and differ in version and path, so only one of them
        // should be served.
        MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem").getCollection("applicationCustomizedConfig").insertMany(List.of(
                new Document(Map.of("appId", app, "chunkName", "c1", "path", "/p", "version", "2.0", "tenantId", "SYSTEM")),
                new Document(Map.of("appId", app, "chunkName", "c1", "path", "/old", "version", "1.0", "tenantId", "SYSTEM"))));
        JSONArray configs = JSON.parseObject(send(base + "/restful/service/knowledgegraph/app/configByApplicationCustomized", "local" + run, "{}")).getJSONArray("response");
        // The answer can hold other apps' configs, so it is filtered to this app; only the 2.0
        // row's path "/p" is expected.
        assertEquals(List.of("/p"), configs.stream().map(c -> (JSONObject) c).filter(c -> app.equals(c.getString("appId"))).map(c -> c.getString("path")).collect(Collectors.toList()));
    }

    /** deployer-service: the tenants of an app with their versions, which agiledataquery forwards to KG. */
    @Test
    void tenantsOfAnAppAreAnsweredByKg() {
        String app = "Ta" + run;
        MongoDatabase system = MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem");
        // The tenant and its relation to the app are seeded in KG's system database; the expected
        // row joins the two.
        system.getCollection("tenantEntity").insertOne(new Document(Map.of("tenantId", app + "T", "tenantName", "甲", "version", "1.0")));
        system.getCollection("tenantAppRelation").insertOne(new Document(Map.of("tenantId", app + "T", "appCode", app)));
        JSONObject tenant = JSON.parseObject(send(base + "/restful/service/knowledgegraph/tenant/queryTenantByAppCode?appCode=" + app, "local" + run))
                .getJSONArray("response").getJSONObject(0);
        assertEquals(List.of(app + "T", "甲", "1.0"), List.of(tenant.getString("tenantId"), tenant.getString("tenantName"), tenant.getString("version")));
    }
}

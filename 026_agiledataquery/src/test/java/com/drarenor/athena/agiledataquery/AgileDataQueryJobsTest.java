/*
 * Integration tests that boot the whole application in this JVM on a free port, drive it only over
 * HTTP, and check its JSON answers plus side effects in MongoDB, Redis, the Quartz scheduler and
 * the platform services on port 9999. Static setup logs one user in for a token, derives a per-run
 * tenant and app code from a random UUID fragment, and seeds the system database with an
 * application and a data set that the tests read through shared static fields. send adds the token
 * and tenant headers once the token is set; call parses the answer envelope; response also asserts
 * status 200 and unwraps the payload. Tests needing isolated counts use further tenants made by
 * appending a letter to the run's tenant.
 */
package com.drarenor.athena.agiledataquery;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.agiledataquery.model.dataBoard.DataBoardConfig;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.redis.core.StringRedisTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * agiledataquery started with its own wiring (application.yml, MongoDB, Redis, Quartz of `bash stubs/backends.sh`), called
 * over HTTP with a token of the IAM stand-in (stubs/platform, port 9999). Each run uses a tenant of its own. Data sets and
 * applications are product data that the designer publishes into the system database, so the test inserts them; a purchase
 * is recorded at the CAC stand-in by the test's own call.
 */
class AgileDataQueryJobsTest {

    /**
     * One client for all tests, pinned to HTTP/1.1 so that plain-http requests to the local
     * servers are not sent with an HTTP/2 upgrade attempt, which is the Java client's default.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    /**
     * Platform services that the tests call directly to set up or inspect state: IAM login, CAC
     * authorisations, ADE schedules, execution records and ChatBI standard words.
     */
    private static final String PLATFORM = "http://localhost:9999";
    /**
     * Set in start and closed in stop; tests also pull beans from it, such as the Mongo templates,
     * Redis template and Quartz scheduler, to check stored state directly.
     */
    private static ConfigurableApplicationContext context;
    /**
     * Root URL of the application, including the port picked in start.
     */
    private static String base;
    /**
     * Stays null until login finishes in start; send tests it, so the login request itself goes
     * out without auth headers.
     */
    private static String token;
    /**
     * "adqT" plus eight UUID characters, e.g. "adqT1a2b3c4d", so each run's tenant is new and rows
     * left by earlier runs do not match its queries.
     */
    private static String tenant;
    /**
     * "adqApp" plus the same eight characters; serves both as the seeded application code and as
     * the goods id in the CAC purchase path.
     */
    private static String app;

    @BeforeAll
    static void start() throws Exception {
        // Binding port 0 lets the operating system pick a free port; the try block closes the
        // socket before boot so the server can bind that port itself.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The argument overrides server.port from the application's own configuration; everything
        // else, including MongoDB, Redis and Quartz wiring, comes from that configuration.
        context = SpringApplication.run(AppBoot.class, "--server.port=" + port);
        base = "http://localhost:" + port;
        // One suffix ties the tenant, the app code and the data-set code of this run together;
        // dataSet() relies on this to rebuild the data-set code.
        String run = UUID.randomUUID().toString().substring(0, 8);
        tenant = "adqT" + run;
        app = "adqApp" + run;
        // Runs while token is still null, so send adds no auth headers; the "token" field of the
        // IAM answer becomes the credential that every later send attaches.
        token = JSON.parseObject(send(PLATFORM + "/api/iam/v2/identity/login", "POST", Map.of("tenantId", tenant, "userId", "adqU",
                "passwordHash", "h", "identityType", "token"))).getString("token");
        assertNotNull(token);
        // Seeds the app as product data: source "ERP" is what scenes and metric sources later
        // report as dataSource, and payType payPerView is what gives the app a default threshold
        // in appThresholdsAndScreenLimits.
        system().insert(new Document("code", app).append("version", "2.0").append("name", "Sales analysis").append("appType", 6)
                .append("source", "ERP").append("payType", "payPerView").append("billingGoodsId", "G-" + app), "application");
        // Data set "ds" plus the run suffix, linked to the app through appCode; scenes, metric
        // sources and subscriptions resolve the app from this link.
        system().insert(new Document("code", "ds" + run).append("version", "2.0").append("appCode", app).append("name", "Monthly sales")
                .append("actionId", "esp_sales.get").append("measures", List.of("amount")), "agiledatainquiry_data_set");
    }

    @AfterAll
    static void stop() {
        // Shuts down the embedded server and scheduler; no seeded or created data is deleted.
        context.close();
    }

    /**
     * System and product collections go through the bean named "mongoTemplate"; tenant data such
     * as boards, PPTs and synonyms is read through "mongoTemplateTenant" instead.
     */
    private static MongoTemplate system() {
        return context.getBean("mongoTemplate", MongoTemplate.class);
    }

    /**
     * Drops the four-character "adqT" prefix to recover the run suffix, e.g. "adqT1a2b3c4d" gives
     * "ds1a2b3c4d", the code inserted in start.
     */
    private static String dataSet() {
        return "ds" + tenant.substring(4);
    }

    private static String send(String url, String method, Object body) throws Exception {
        // Using method(...) instead of GET/POST shortcuts allows a body on any verb, which the
        // DELETE cache calls need; a null body sends none.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(JSON.toJSONString(body)));
        // Every request after login carries the fixed user adqU, user name Ann, the run tenant and
        // the tenant name "Tenant " plus tenant; subscriptionsScheduledAtAde expects that name to
        // reach ADE.
        if (token != null) {
            request.header("token", token).header("userId", "adqU").header("userName", "Ann").header("tenantId", tenant)
                    .header("tenantName", "Tenant " + tenant);
        }
        // The HTTP status is not checked here; callers judge success from the JSON envelope or, in
        // the 404 test, build their own request.
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /** the program's answer: {status, response, errorMessage, ...} */
    private static JSONObject call(String method, String path, Object body) throws Exception {
        // Expects a JSON object body; a non-JSON body such as an HTML error page would make
        // parsing fail rather than return null.
        return JSON.parseObject(send(base + path, method, body));
    }

    private static Object response(String method, String path, Object body) throws Exception {
        JSONObject answer = call(method, path, body);
        // Checks the status field inside the envelope, not the HTTP status, and passes the whole
        // answer as the failure message so the server's error text shows up.
        assertEquals(200, answer.getIntValue("status"), answer.toJSONString());
        // The payload is returned untyped, so callers cast it to JSONObject, JSONArray, String or
        // Boolean according to each endpoint.
        return answer.get("response");
    }

    private static void purchase() throws Exception {
        // Records at CAC that the tenant bought the goods whose id is the app code, with
        // paymentType 1 and totalUsage 10; the answer is ignored, and the tests that list apps,
        // sectors, tasks or thresholds call this first.
        send(PLATFORM + "/api/cac/v4/authorizations/tenants/" + tenant + "/goods/" + app, "POST",
                Map.of("expiredTime", "2099-12-31 00:00:00", "paymentType", 1, "totalUsage", 10));
    }

    /** The tenant's and the user's apps are those CAC authorises, with their product data. */
    @Test
    void tenantAppsFollowCac() throws Exception {
        // Must precede the queries, since the tenant's apps are those CAC authorises.
        purchase();
        // fastjson's JSONArray is a List, so it equals List.of(app) only when it holds exactly
        // that one code.
        assertEquals(List.of(app), response("GET", "/restful/service/knowledgegraph/tenant/appCodes", null));
        JSONObject auth = (JSONObject) response("GET", "/restful/service/knowledgegraph/tenant/userAppAuth", null);
        assertEquals(List.of(app), auth.getJSONArray("appCodes"));
        // The name comes from the seeded application document, showing the authorised codes are
        // joined with product data.
        assertEquals("Sales analysis", auth.getJSONArray("applications").getJSONObject(0).getString("name"));
        JSONArray metricApps = (JSONArray) response("GET", "/restful/service/knowledgegraph/tenant/tenantMetricApplication", null);
        assertEquals(app, metricApps.getJSONObject(0).getString("code"));
    }

    /** A published data set is the scene map and metric data source, with its app's data source; an empty code is refused. */
    @Test
    void scenesAndMetricsFromDataSets() throws Exception {
        // The scene is built from the data set: appCode comes from the data set's link and
        // dataSource from that app's source field.
        JSONObject scene = (JSONObject) response("POST", "/restful/service/knowledgegraph/scene/querySceneMaps", Map.of("code", dataSet()));
        assertEquals(app, scene.getString("appCode"));
        assertEquals("ERP", scene.getString("dataSource"));
        // One entry per requested indicator id, each carrying the data source of the data set's
        // app.
        JSONArray sources = (JSONArray) response("POST", "/restful/service/knowledgegraph/metric/metricDataSource", Map.of("indicatorIds", List.of(dataSet())));
        assertEquals(dataSet(), sources.getJSONObject(0).getString("indicatorId"));
        assertEquals("ERP", sources.getJSONObject(0).getString("dataSource"));
        // call instead of response, so the envelope status is not asserted and only the exact
        // error message is compared.
        assertEquals("场景代码不能为空", call("POST", "/restful/service/knowledgegraph/scene/querySceneMaps", Map.of("code", "")).getString("errorMessage"));
    }

    /** A subscription is scheduled at ADE and kept for the user; removing it unschedules it; one without a question fails. */
    @Test
    void subscriptionsScheduledAtAde() throws Exception {
        String path = "/restful/service/knowledgegraph/dataSubscription/";
        Map<String, Object> param = Map.of("question", "monthly sales", "userId", "adqU", "datasetIdList", List.of(dataSet()));
        // Quartz-style cron with seconds first: "0 0 8 * * ?" means 08:00:00 every day.
        Map<String, Object> config = Map.of("tenantId", tenant, "enableStatus", "Y", "scheduleParam", param,
                "triggers", List.of(Map.of("type", "cron", "expression", "0 0 8 * * ?")));
        // The add endpoint reports the outcome as the string "success" or "fail" inside a
        // status-200 envelope.
        assertEquals("success", response("POST", path + "addDataSubscriptionConfig", Map.of("config", config)));
        // Reads the schedules ADE holds for the tenant directly from the platform, independent of
        // what the application stores.
        JSONArray scheduled = JSON.parseObject(send(PLATFORM + "/restful/standard/AgileDataEngine/schedule?tenantId=" + tenant, "GET", null)).getJSONArray("response");
        assertEquals(1, scheduled.size());
        // If ruleList is absent the tenant name from scheduleParam is compared; otherwise null is
        // compared and the assertion fails, so this requires no ruleList and the name taken from
        // the tenantName header.
        assertEquals("Tenant " + tenant, scheduled.getJSONObject(0).getJSONObject("ruleList") == null
                ? scheduled.getJSONObject(0).getJSONObject("scheduleParam").getString("tenantName") : null);
        JSONArray kept = (JSONArray) response("POST", path + "queryDataSubscriptionConfig", Map.of("tenantId", tenant, "userId", "adqU", "question", "monthly sales"));
        String ruleId = kept.getJSONObject(0).getString("ruleId");
        // The stored subscription and the ADE schedule share one ruleId, which is what remove uses
        // to unschedule.
        assertEquals(scheduled.getJSONObject(0).getString("ruleId"), ruleId);
        // appCode was not in the request; the application fills it in from the data set's app.
        assertEquals(app, kept.getJSONObject(0).getString("appCode"));
        assertEquals("success", response("POST", path + "removeDataSubscriptionConfig", Map.of("tenantId", tenant, "ruleIds", List.of(ruleId))));
        // After removal ADE lists no schedule for the tenant.
        assertEquals(0, JSON.parseObject(send(PLATFORM + "/restful/standard/AgileDataEngine/schedule?tenantId=" + tenant, "GET", null)).getJSONArray("response").size());
        Map<String, Object> noQuestion = Map.of("tenantId", tenant, "scheduleParam", Map.of("userId", "adqU", "datasetIdList", List.of(dataSet())));
        // A scheduleParam without question is still answered with status 200, but with the payload
        // "fail".
        assertEquals("fail", response("POST", path + "addDataSubscriptionConfig", Map.of("config", noQuestion)));
    }

    /** Subscriptions removed for good are no longer kept. */
    @Test
    void subscriptionsRemoved() throws Exception {
        String path = "/restful/service/knowledgegraph/dataSubscription/";
        // Body tenant tenant+"r" while the headers still carry the run tenant, so the count in
        // this test is not affected by subscriptions added elsewhere.
        Map<String, Object> query = Map.of("tenantId", tenant + "r", "userId", "adqU");
        Map<String, Object> param = Map.of("question", "stock", "userId", "adqU", "datasetIdList", List.of(dataSet()));
        // No triggers are given here; the add still succeeds.
        assertEquals("success", response("POST", path + "addDataSubscriptionConfig", Map.of("config", Map.of("tenantId", tenant + "r", "enableStatus", "Y", "scheduleParam", param))));
        String ruleId = ((JSONArray) response("POST", path + "queryDataSubscriptionConfig", query)).getJSONObject(0).getString("ruleId");
        // This endpoint takes a type and a list of tenant/rule pairs and answers with a fixed
        // message string rather than "success".
        assertEquals("删除成功", response("POST", path + "removeDataSubscription", Map.of("type", "delete", "config", List.of(Map.of("tenantId", tenant + "r", "ruleId", ruleId)))));
        // The same query that found the rule now returns an empty list.
        assertEquals(0, ((JSONArray) response("POST", path + "queryDataSubscriptionConfig", query)).size());
    }

    /** A subscription of metrics and a data set is found again by its metrics. */
    @Test
    void subscriptionFoundByItsMetrics() throws Exception {
        String path = "/restful/service/knowledgegraph/dataSubscription/";
        Map<String, Object> param = Map.of("question", "margin", "userId", "adqU", "metricIdList", List.of("margin"), "datasetIdList", List.of(dataSet()));
        // Own tenant tenant+"m", so exactly one matching subscription exists for the metric query
        // below.
        assertEquals("success", response("POST", path + "addDataSubscriptionConfig", Map.of("config", Map.of("tenantId", tenant + "m", "enableStatus", "Y", "scheduleParam", param))));
        // The query names only the metric list, not the question, and still finds the
        // subscription.
        JSONArray kept = (JSONArray) response("POST", path + "queryDataSubscriptionConfig", Map.of("tenantId", tenant + "m", "userId", "adqU", "metricIdList", List.of("margin")));
        assertEquals(1, kept.size());
        assertEquals(List.of("margin"), kept.getJSONObject(0).getJSONObject("scheduleParam").getJSONArray("metricIdList"));
    }

    /** The data-permission values offered depend on the filter type; a function IAM sets no condition on is allowed. */
    @Test
    void dataPermissionValues() throws Exception {
        // This endpoint sits outside /restful/service and its answer has a top-level total instead
        // of the envelope, so it is sent and parsed directly; "eq" yields 2 values.
        assertEquals(2, JSON.parseObject(send(base + "/knowledgegraph/api/permission/data/values", "POST", Map.of("params", Map.of("filterType", "eq")))).getIntValue("total"));
        JSONObject in = JSON.parseObject(send(base + "/knowledgegraph/api/permission/data/values", "POST", Map.of("params", Map.of("filterType", "in"))));
        // "in" yields 6 values, the first having id "@currentDeptIds".
        assertEquals(6, in.getIntValue("total"));
        assertEquals("@currentDeptIds", in.getJSONArray("items").getJSONObject(0).getString("id"));
        // Key format is app code, ":report:export"; with no condition set in IAM the answer is
        // "allow".
        assertEquals("allow", response("GET", "/restful/service/application/userPermission?key=" + app + ":report:export", null));
    }

    /** Cache keys matching the patterns are deleted and counted; no pattern deletes nothing. */
    @Test
    void cacheDeletedByPattern() throws Exception {
        StringRedisTemplate redis = context.getBean(StringRedisTemplate.class);
        // Keys are written straight into Redis under the run tenant so the pattern matches only
        // this test's keys.
        redis.opsForValue().set("knowledgegraph:" + tenant + ":a", "1");
        redis.opsForValue().set("knowledgegraph:" + tenant + ":b", "2");
        // The deleted-key count comes back as the string "2", not a number.
        assertEquals("2", response("DELETE", "/restful/service/knowledgegraph/Cache/withPattern", Map.of("keyPatterns", List.of("knowledgegraph:" + tenant + ":*"))));
        // hasKey returns a Boolean object, hence the comparison with Boolean.FALSE.
        assertEquals(Boolean.FALSE, redis.hasKey("knowledgegraph:" + tenant + ":a"));
        // An empty pattern list deletes nothing and reports "0".
        assertEquals("0", response("DELETE", "/restful/service/knowledgegraph/Cache/withPattern", Map.of("keyPatterns", List.of())));
    }

    /** A file and an insight config are kept for the tenant; a file without an id cannot be read. */
    @Test
    void filesAndInsightConfigs() throws Exception {
        String path = "/restful/service/agiledataquery/";
        // The saved file is under "data" in the payload; its tenantId comes from the request
        // header, since the body carries none.
        JSONObject file = ((JSONObject) response("POST", path + "file/save", Map.of("type", "report", "name", "q1.xlsx", "dmcId", "dmc-1"))).getJSONObject("data");
        assertEquals(tenant, file.getString("tenantId"));
        // Reading needs the file id returned by save together with the dmcId.
        assertEquals("q1.xlsx", ((JSONObject) response("GET", path + "file/get?dmcId=dmc-1&fileId=" + file.getString("id"), null)).getString("name"));
        assertEquals(1, ((JSONArray) response("POST", path + "file/list", Map.of("type", "report"))).size());
        response("POST", path + "file/delete", Map.of("id", file.getString("id")));
        // After delete the report list of the tenant is empty again.
        assertEquals(0, ((JSONArray) response("POST", path + "file/list", Map.of("type", "report"))).size());
        // With no fileId at all the exact error message is returned.
        assertEquals("文件id不能为空", call("GET", path + "file/get", null).getString("errorMessage"));
        // Before any save the app's config reports enableDataSearch true.
        assertEquals(Boolean.TRUE, ((JSONObject) response("POST", path + "dataConfig/info", Map.of("appCode", app))).getBoolean("enableDataSearch"));
        response("POST", path + "dataConfig/save", Map.of("appCode", app, "appName", "Sales analysis", "enableDataInsights", true));
        JSONObject info = (JSONObject) response("POST", path + "dataConfig/info", Map.of("appCode", app));
        assertEquals("Sales analysis", info.getString("appName"));
        assertEquals(Boolean.TRUE, info.getBoolean("enableDataInsights"));
        // After saving only enableDataInsights, enableDataSearch reads false: the saved config
        // replaces the earlier answer, and flags not sent are not true.
        assertEquals(Boolean.FALSE, info.getBoolean("enableDataSearch"));
    }

    /** A user's PPT list holds their own documents, not another user's private ones. */
    @Test
    void pptListIsTheUsersOwn() throws Exception {
        String path = "/restful/service/agiledataquery/ppt/";
        // Saved through the API under the header user adqU.
        response("POST", path + "save", Map.of("pptName", "Mine", "tenantId", tenant, "userId", "adqU", "dataType", "user"));
        // A second, private document of user adqV in the same tenant goes straight into the tenant
        // collection, bypassing the API.
        context.getBean("mongoTemplateTenant", MongoTemplate.class).insert(new Document("pptId", "other" + tenant).append("pptName", "Theirs")
                .append("tenantId", tenant).append("userId", "adqV").append("dataType", "user"), "agiledata_ppt_doc");
        JSONArray list = (JSONArray) response("POST", path + "list", Map.of());
        // The list is filtered to this run's tenant, so only the caller's own "Mine" may remain.
        assertEquals(List.of("Mine"), list.stream().map(o -> (JSONObject) o).filter(o -> tenant.equals(o.getString("tenantId")))
                .map(o -> o.getString("pptName")).collect(Collectors.toList()));
    }

    /** An on-premise app of the tenant is switched on and listed; a manual run for an app without a config is refused. */
    @Test
    void syncConfigsAndManualRun() throws Exception {
        // objectId "local-" plus tenant keeps this record apart from the one in
        // manualRunSchedulesTheValuePlansJob.
        response("POST", "/restful/service/syncAppInfoController/updateLocalSwitch", Map.of("objectId", "local-" + tenant, "tenantId", tenant,
                "appName", "ERP", "appType", "T100", "appCode", app, "appSwitch", true, "effectiveness", true, "localSwitch", true));
        JSONArray local = (JSONArray) response("GET", "/restful/service/syncAppInfoController/getLocalList?tenantId=" + tenant, null);
        // Filtered to appName ERP because the same tenant also gets an MES record in another test.
        assertEquals(List.of("T100"), local.stream().map(o -> (JSONObject) o).filter(o -> "ERP".equals(o.getString("appName")))
                .map(o -> o.getString("appType")).collect(Collectors.toList()));
        // CRM/E10 has no sync config for this tenant, so the manual run is refused with the exact
        // message.
        JSONObject refused = call("POST", "/restful/service/execute/manual", Map.of("appName", "CRM", "appType", "E10", "entityType", "customer"));
        assertEquals("未获取到当前产品的数据同步配置", refused.getString("errorMessage"));
    }

    /** Manual run: the operations platform's value plan of a switched-on app schedules the app's one-time sync job, whose run is
     *  recorded at the operations platform. */
    @Test
    void manualRunSchedulesTheValuePlansJob() throws Exception {
        // Switches on an MES/E10 app for the tenant so that a manual run finds a config.
        response("POST", "/restful/service/syncAppInfoController/updateLocalSwitch", Map.of("objectId", "plan-" + tenant, "tenantId", tenant,
                "appName", "MES", "appType", "E10", "appCode", app, "appSwitch", true, "effectiveness", true, "localSwitch", true));
        // The value plan is posted with an iamToken header instead of the token headers send adds,
        // so it is built by hand.
        HTTP.send(HttpRequest.newBuilder(URI.create(PLATFORM + "/platform/value")).header("Content-Type", "application/json").header("iamToken", token)
                .POST(HttpRequest.BodyPublishers.ofString(JSON.toJSONString(Map.of("productType", "E10", "productCode", app, "entityType", "item",
                        "selectSql", "select 1", "status", true)))).build(), HttpResponse.BodyHandlers.ofString());
        // The manual run must schedule a job, not run it inline.
        response("POST", "/restful/service/execute/manual", Map.of("appName", "MES", "appType", "E10", "entityType", "item"));
        // Job name is "TASK_CLASS_NAMEmanual_" + tenant + "_E10_" + app + "_item" in group tenant,
        // e.g. TASK_CLASS_NAMEmanual_adqT1a2b3c4d_E10_adqApp1a2b3c4d_item.
        assertTrue(context.getBean(Scheduler.class).checkExists(JobKey.jobKey("TASK_CLASS_NAMEmanual_" + tenant + "_E10_" + app + "_item", tenant)));
        JSONArray records = new JSONArray();
        // Polls once a second, at most 30 times, and stops at the first non-empty answer, since
        // the job runs asynchronously on Quartz.
        for (int i = 0; i < 30 && records.isEmpty(); i++) {
            Thread.sleep(1000);
            records = JSON.parseObject(send(PLATFORM + "/system/execute/record/add?tenantId=" + tenant, "GET", null)).getJSONArray("rows");
        }
        // Exactly one record is expected: entity item, executeType manual, executeResult false.
        assertEquals(List.of("item/manual/false"), records.stream().map(o -> (JSONObject) o)
                .map(o -> o.getString("entityType") + "/" + o.getString("executeType") + "/" + o.getString("executeResult")).collect(Collectors.toList()));
    }

    /** A pay-per-view app bought by the tenant gets the default threshold with reminders; a too short screen refresh is refused. */
    @Test
    void appThresholdsAndScreenLimits() throws Exception {
        purchase();
        // Bought pay-per-view app: default threshold 100 with countRemind on.
        JSONObject threshold = (JSONObject) response("GET", "/restful/service/appThresholdConfigController/getOne?tid=" + tenant + "&code=" + app, null);
        assertEquals(100, threshold.getIntValue("threshold"));
        assertEquals(Boolean.TRUE, threshold.getBoolean("countRemind"));
        // flashFrequency 3 is refused; the test only requires that the error message contain "5".
        JSONObject refused = call("POST", "/restful/service/bigScreenViewConfigController/update", Map.of("tenantId", tenant, "appCode", app, "flashFrequency", 3, "pageTurningFrequency", 30));
        assertTrue(refused.getString("errorMessage").contains("5"), refused.toJSONString());
    }

    /** A tenant's version is read from the cache first, then from its tenant document; an unknown tenant gets 2.0. */
    @Test
    void tenantVersionLookupOrder() throws Exception {
        String path = "/restful/service/knowledgegraph/tenant/tenantVersion?tenantId=";
        // Cache key is "knowledgegraph:SYSTEM:" + tenantId + ":tenantversion"; tenants ending c, d
        // and e keep the three lookup cases apart.
        context.getBean(StringRedisTemplate.class).opsForValue().set("knowledgegraph:SYSTEM:" + tenant + "c:tenantversion", "3.0");
        assertEquals("3.0", response("GET", path + tenant + "c", null));
        // Tenant d has no cache entry, so its version comes from the tenantEntity document.
        system().insert(new Document("tenantId", tenant + "d").append("version", "4.0"), "tenantEntity");
        assertEquals("4.0", response("GET", path + tenant + "d", null));
        // Tenant e has neither, so the answer is "2.0".
        assertEquals("2.0", response("GET", path + tenant + "e", null));
    }

    /** A metric app's function modules lose the intelligent analyst when the user has not bought it. */
    @Test
    void functionPermissionWithoutAnalyst() throws Exception {
        String metricApp = app + "m";
        // A second app with appSystem "metric" and two function modules, one of them the
        // intelligent analyst.
        system().insert(new Document("code", metricApp).append("version", "2.0").append("appType", 6).append("appSystem", "metric")
                .append("functionModules", List.of("intelligent-analyst", "report")), "application");
        purchase();
        // The answer names method "metric" and keeps only the "report" module.
        JSONObject permission = (JSONObject) response("GET", "/restful/service/knowledgegraph/tenant/queryApplicationFunctionPermission?appCode=" + metricApp, null);
        assertEquals("metric", permission.getString("method"));
        assertEquals(List.of("report"), permission.getJSONArray("functionModules"));
    }

    /** A subscription needs the tenant's name for ADE: without it nothing is scheduled. */
    @Test
    void subscriptionNeedsTenantName() throws Exception {
        // Body tenant tenant+"n" isolates the ADE check below.
        Map<String, Object> config = Map.of("tenantId", tenant + "n", "enableStatus", "Y",
                "scheduleParam", Map.of("question", "stock", "userId", "adqU", "datasetIdList", List.of(dataSet())));
        // Built by hand so the tenantName header that send adds is missing.
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + "/restful/service/knowledgegraph/dataSubscription/addDataSubscriptionConfig"))
                .header("Content-Type", "application/json").header("token", token).header("userId", "adqU").header("tenantId", tenant)
                .POST(HttpRequest.BodyPublishers.ofString(JSON.toJSONString(Map.of("config", config)))).build();
        // The envelope's "response" field must be "fail".
        assertEquals("fail", JSON.parseObject(HTTP.send(request, HttpResponse.BodyHandlers.ofString()).body()).getString("response"));
        // ADE holds no schedule for tenant+"n".
        assertEquals(0, JSON.parseObject(send(PLATFORM + "/restful/standard/AgileDataEngine/schedule?tenantId=" + tenant + "n", "GET", null)).getJSONArray("response").size());
    }

    /** A manual sync of one entity type holds a five-minute lock: a second run within it is refused. */
    @Test
    void manualSyncLock() throws Exception {
        // A different entity type from the CRM/E10 customer run of syncConfigsAndManualRun.
        Map<String, Object> run = Map.of("appName", "CRM", "appType", "E10", "entityType", "supplier");
        // The first call's answer is ignored; only the repeat within the lock window is checked.
        call("POST", "/restful/service/execute/manual", run);
        // The refusal message must contain "5min".
        assertTrue(call("POST", "/restful/service/execute/manual", run).getString("errorMessage").contains("5min"));
    }

    /** The sectors are those of the apps CAC authorises to the user; deleting no screens is refused (screens are kept by KG, see
     *  AgileDataQueryRoutingTest). */
    @Test
    void userScreensAndSectors() throws Exception {
        String path = "/restful/service/knowledgegraph/";
        // Sector linked to the app; listed only once the app is authorised.
        system().insert(new Document("code", "bk" + tenant).append("appCode", app).append("version", "2.0").append("name", "Sales"), "sector");
        purchase();
        JSONArray sectors = (JSONArray) response("GET", path + "sector/userSectors", null);
        assertEquals(List.of("bk" + tenant), sectors.stream().map(sector -> ((JSONObject) sector).getString("code")).collect(Collectors.toList()));
        // An empty code list is refused with the exact message.
        assertEquals("大屏代码列表不能为空", call("POST", path + "screen/deleteUserScreen", Map.of("codes", List.of())).getString("errorMessage"));
    }

    /** A user's board keeps its question, found by its id; removing the question empties it; a step without id is refused. */
    @Test
    void boardsAndCollectedQuestions() throws Exception {
        String path = "/restful/service/knowledgegraph/dataBoard/";
        Map<String, Object> config = Map.of("boardName", "Sales", "dataBoardQuestions", List.of(Map.of("question", "monthly sales"), Map.of("question", "stock")));
        // The payload is the new board's id as a string.
        String boardId = (String) response("POST", path + "addDataBoardConfig", Map.of("config", config));
        JSONArray questions = ((JSONObject) response("POST", path + "queryBoardById", Map.of("boardId", boardId))).getJSONArray("dataBoardQuestions");
        // Question ids are assigned by the application; the test reads the first one back from the
        // stored board.
        String questionId = questions.getJSONObject(0).getString("questionId");
        assertEquals("monthly sales", ((JSONObject) response("POST", path + "queryBoardStep", Map.of("questionId", questionId))).getString("question"));
        response("POST", path + "removeDataBoardQuestion", Map.of("questionId", questionId));
        // Once removed the step query still answers 200, with a null payload.
        assertEquals(null, response("POST", path + "queryBoardStep", Map.of("questionId", questionId)));
        // An empty question id is refused with the exact message.
        assertEquals("问题ID不能为空", call("POST", path + "queryBoardStep", Map.of("questionId", "")).getString("errorMessage"));
    }

    /** Boards are stored under the caller's tenant and user, also on a worker thread whose last request, of another tenant, failed. */
    @Test
    void boardsAfterAnotherTenantsErrorAreTheCallers() throws Exception {
        // Request for a path with no handler, carrying another tenant (tenant+"x") and user adqA.
        HttpRequest error = HttpRequest.newBuilder(URI.create(base + "/restful/service/knowledgegraph/noSuchPath")).header("Content-Type", "application/json")
                .header("token", token).header("userId", "adqA").header("tenantId", tenant + "x").POST(HttpRequest.BodyPublishers.ofString("{}")).build();
        // Eight failures, then eight board creations below, so that creations are likely to run on
        // threads that last served one of the failed requests.
        for (int i = 0; i < 8; i++) {
            assertEquals(404, HTTP.send(error, HttpResponse.BodyHandlers.ofString()).statusCode());
        }
        List<Object> boards = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            boards.add(response("POST", "/restful/service/knowledgegraph/dataBoard/addDataBoardConfig", Map.of("config", Map.of("boardName", "B" + i))));
        }
        // Reads the stored boards straight from the tenant database by the returned ids.
        List<DataBoardConfig> stored = context.getBean("mongoTemplateTenant", MongoTemplate.class).find(Query.query(Criteria.where("boardId").in(boards)), DataBoardConfig.class);
        // Compared as eight copies, so the check is order-independent yet still requires all eight
        // boards under the run tenant and adqU.
        assertEquals(Collections.nCopies(8, tenant + "/adqU"), stored.stream().map(b -> b.getTenantId() + "/" + b.getUserId()).collect(Collectors.toList()));
    }

    /** A proper noun with its synonyms is kept for the tenant and listed; deleting it hides it; a list without tenant is refused. */
    @Test
    void synonymDictionary() throws Exception {
        String path = "/restful/service/synonym/";
        // zh_CN_Str "gadget/part" is stored as the list zh_CN of "gadget" and "part".
        response("POST", path + "creatOrUpdate", Map.of("tenantId", tenant, "properNoun", "Widget", "entityTypeName", "item", "zh_CN_Str", "gadget/part"));
        response("POST", path + "creatOrUpdate", Map.of("tenantId", tenant, "properNoun", "Acme", "entityTypeName", "customer", "zh_CN_Str", "acme corp"));
        JSONObject page = (JSONObject) response("POST", path + "getList", Map.of("tenantId", tenant, "page", 0, "pageSize", 10));
        assertEquals(2, page.getJSONArray("list").size(), page.toJSONString());
        JSONObject widget = page.getJSONArray("list").stream().map(o -> (JSONObject) o).filter(o -> "Widget".equals(o.getString("properNoun"))).findFirst().get();
        // Sorted before comparing, since the stored order of synonyms is not fixed by this test.
        assertEquals(List.of("gadget", "part"), widget.getJSONArray("zh_CN").stream().sorted().collect(Collectors.toList()));
        // Delete takes the objectId list plus the tenant as "tid".
        response("POST", path + "delete", Map.of("ids", List.of(widget.getString("objectId")), "tid", tenant));
        assertEquals(1, ((JSONObject) response("POST", path + "getList", Map.of("tenantId", tenant, "page", 0, "pageSize", 10))).getJSONArray("list").size());
        // A list request without tenantId is refused with the exact message.
        assertEquals("租户id不能为空", call("POST", path + "getList", Map.of("page", 0, "pageSize", 10)).getString("errorMessage"));
    }

    /** A new proper noun that MongoDB cannot store (a map key with a dot) fails the call instead of answering success. */
    @Test
    void synonymNotStoredIsAnError() throws Exception {
        String path = "/restful/service/synonym/";
        // createBy holds a map key with a dot, "user.id", which MongoDB cannot store.
        JSONObject answer = call("POST", path + "creatOrUpdate", Map.of("tenantId", tenant + "f", "properNoun", "Cog", "entityTypeName", "item",
                "zh_CN_Str", "gear", "createBy", Map.of("user.id", "adqU")));
        // The failed insert must surface as status 500.
        assertEquals(500, answer.getIntValue("status"), answer.toJSONString());
        // Nothing was stored for tenant+"f".
        assertEquals(0, ((JSONObject) response("POST", path + "getList", Map.of("tenantId", tenant + "f", "page", 0, "pageSize", 10))).getJSONArray("list").size());
    }

    /** A proper noun saved is pushed to ChatBI as a standard word of the tenant, and dropped there once deleted. */
    @Test
    void synonymsPushedToChatBi() throws Exception {
        String path = "/restful/service/synonym/";
        response("POST", path + "creatOrUpdate", Map.of("tenantId", tenant, "properNoun", "Bolt", "entityTypeName", "item", "zh_CN_Str", "screw"));
        // The ChatBI standard word for "Bolt" carries the synonyms as simChinese.
        JSONObject bolt = standardWords("Bolt").get(0);
        assertEquals(List.of("screw"), bolt.getJSONArray("simChinese"));
        // The id of the ChatBI word is used as the synonym id for deletion, so both share one id.
        response("POST", path + "delete", Map.of("ids", List.of(bolt.getString("id")), "tid", tenant));
        assertTrue(standardWords("Bolt").isEmpty());
    }

    /** Sync: twToCn pushes every kept synonym to ChatBI's sync path with the caller's token, after the call has returned. */
    @Test
    void allSynonymsSyncedToChatBi() throws Exception {
        // Inserted directly into the tenant synonym collection with a fixed _id under tenant+"s",
        // so only the sync path can deliver it.
        context.getBean("mongoTemplateTenant", MongoTemplate.class).insert(new Document("_id", "nut-" + tenant).append("tenantId", tenant + "s")
                .append("properNoun", "Nut").append("entityTypeName", "item").append("zh_CN", List.of("washer")), "synonym");
        // twToCn returns before the push; the polling below waits for it.
        response("GET", "/restful/service/synonym/twToCn?tenantId=" + tenant + "s", null);
        List<JSONObject> words = List.of();
        // Polls once a second, at most 30 times, until "Nut" appears in ChatBI's sync data.
        for (int i = 0; i < 30 && words.isEmpty(); i++) {
            Thread.sleep(1000);
            words = JSON.parseObject(send(PLATFORM + "/scrumbi/sync/pushStandardWord?tenantId=" + tenant + "s", "GET", null)).getJSONArray("data")
                    .stream().map(o -> (JSONObject) o).filter(o -> "Nut".equals(o.getString("properNoun"))).collect(Collectors.toList());
        }
        // Exactly one word: id equal to the stored _id and simChinese serialised as the JSON array
        // ["washer"].
        assertEquals(List.of("nut-" + tenant + "/[\"washer\"]"), words.stream().map(o -> o.getString("id") + "/" + o.getString("simChinese")).collect(Collectors.toList()));
    }

    /** the standard words of a proper noun that ChatBI holds for the tenant */
    private static List<JSONObject> standardWords(String properNoun) throws Exception {
        // Reads the regular push path, not the sync path used in allSynonymsSyncedToChatBi.
        return JSON.parseObject(send(PLATFORM + "/scrumbi/pushStandardWord?tenantId=" + tenant, "GET", null)).getJSONArray("data").stream()
                .map(o -> (JSONObject) o).filter(o -> properNoun.equals(o.getString("properNoun"))).collect(Collectors.toList());
    }

    /** Smart users are kept per tenant once each, and the tenant's other IAM users are the candidates; an unknown user is no smart user. */
    @Test
    void smartUsersAndEntries() throws Exception {
        // A second IAM user of the tenant, so that a candidate other than adqU exists.
        send(PLATFORM + "/api/iam/v2/identity/login", "POST", Map.of("tenantId", tenant, "userId", "adqV", "passwordHash", "h"));
        String path = "/restful/service/config/smartUser/";
        Map<String, Object> ann = Map.of("userId", "adqU", "userName", "Ann");
        response("POST", path + "create", Map.of("tenantId", tenant, "configList", List.of(ann)));
        // The same user is created twice; getList must still hold one entry.
        response("POST", path + "create", Map.of("tenantId", tenant, "configList", List.of(ann)));
        assertEquals(1, ((JSONArray) response("POST", path + "getList", Map.of("tenantId", tenant))).size());
        assertEquals(Boolean.TRUE, response("POST", path + "check", Map.of("tenantId", tenant, "userId", "adqU")));
        assertEquals(Boolean.FALSE, response("POST", path + "check", Map.of("tenantId", tenant, "userId", "nobody")));
        JSONArray candidates = (JSONArray) response("GET", path + "getUserList?tenantId=" + tenant, null);
        List<String> ids = candidates.stream().map(u -> ((JSONObject) u).getString("id")).collect(Collectors.toList());
        // Candidates include adqV but not adqU, already a smart user.
        assertTrue(ids.contains("adqV") && !ids.contains("adqU"), ids.toString());
        response("POST", "/restful/service/subscribe/creatOrUpdateEntry", Map.of("question", "sales by month"));
        // The search "sales" finds the entry "sales by month".
        JSONObject entries = (JSONObject) response("POST", "/restful/service/subscribe/getEntryPage", Map.of("question", "sales"));
        assertEquals("sales by month", entries.getJSONArray("list").getJSONObject(0).getString("question"));
        // The tenant's roles are exactly one, with id superadmin.
        assertEquals("[superadmin]", ((JSONArray) response("GET", "/restful/service/subscribe/getRolesInTenant", null)).stream()
                .map(r -> ((JSONObject) r).getString("id")).collect(Collectors.toList()).toString());
    }

    /** An app's relations give its task codes and the task's app; no licence key is recorded while IAM holds none. */
    @Test
    void applicationCatalogue() throws Exception {
        String task = "task" + tenant;
        // Relation of type task from the app to a new task code, held under tenant SYSTEM.
        system().insert(new Document("code", task).append("appCode", app).append("type", "task").append("version", "2.0").append("tenantId", "SYSTEM"), "applicationRelation");
        String path = "/restful/service/knowledgegraph/app/";
        // Two codes are asked; the unknown one is skipped, leaving only the seeded app.
        JSONArray apps = (JSONArray) response("GET", path + "applicationsByCodes?codes=" + app + "&codes=none" + tenant, null);
        assertEquals(List.of("Sales analysis"), apps.stream().map(a -> ((JSONObject) a).getString("name")).collect(Collectors.toList()));
        assertTrue(((JSONArray) response("GET", path + "taskCode?appCode=" + app, null)).contains(task));
        assertEquals(app, ((JSONArray) response("GET", path + "appCodeByTaskCode?code=" + task, null)).getJSONObject(0).getString("appCode"));
        purchase();
        // With no licence key in IAM both calls answer 200 with a null payload.
        assertEquals(null, response("POST", path + "setLicenseKey", Map.of("tenantId", tenant)));
        assertEquals(null, response("POST", path + "getLicenseKey", Map.of("tenantId", tenant)));
    }

    /** An app is found by its code alone, as adt asks for it. */
    @Test
    void applicationByCodeAlone() throws Exception {
        assertEquals("Sales analysis", ((JSONObject) response("GET", "/restful/service/knowledgegraph/app/applicationByCode?code=" + app, null)).getString("name"));
    }

    /** A task of an app is listed by the app, with its definition, activities and app, and is the tenant's once the app is bought;
     *  a definition without task id is refused. */
    @Test
    void tasksAndActivities() throws Exception {
        String task = "deliver" + tenant;
        // Task definition with one activity "pick", held under tenant SYSTEM.
        system().insert(new Document("code", task).append("version", "2.0").append("tenantId", "SYSTEM").append("name", "Deliver")
                .append("activities", List.of(new Document("code", "pick").append("name", "Pick"))), "task");
        system().insert(new Document("code", task).append("appCode", app).append("type", "task").append("version", "2.0").append("tenantId", "SYSTEM"), "applicationRelation");
        String path = "/restful/service/knowledgegraph/task/";
        JSONArray tasks = (JSONArray) response("GET", path + "tenantTasksByAppCode?code=" + app, null);
        assertEquals(List.of(task), tasks.stream().map(t -> ((JSONObject) t).getString("code")).collect(Collectors.toList()));
        assertEquals("Deliver", ((JSONObject) response("GET", path + "definition?taskId=" + task, null)).getString("name"));
        assertEquals("pick", ((JSONArray) response("GET", path + "activities?taskId=" + task, null)).getJSONObject(0).getString("code"));
        assertEquals(List.of(app), response("GET", path + "appSubscription?taskId=" + task, null));
        purchase();
        // After the purchase the task is listed as the tenant's own.
        assertEquals(task, ((JSONArray) response("GET", path + "tenantTask", null)).getJSONObject(0).getString("code"));
        // %20 decodes to a single space, so a blank task id is refused with the exact message.
        assertEquals("任务ID不能为空", call("GET", path + "definition?taskId=%20", null).getString("errorMessage"));
    }
}

/*
 * Starts the uibot application in-process on a free port against a freshly dropped MariaDB
 * database and drives its HTTP API end to end with a token from the login service on port 9999.
 * Static helpers build requests, unwrap the {status, response} answer, upload generated xlsx
 * files, and seed Redis, MongoDB and SQL directly; each test then checks the answer or the stored
 * data. Only the SQL database is dropped, so a random eight-character run suffix on tenants,
 * activities, codes and keys keeps runs apart; all tests share one context, tenant and token and
 * set no order.
 */
package com.drarenor.athena.uibot;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * uibot started with its own wiring (application.yml; MariaDB database uibot_test, MongoDB, Redis of
 * `bash stubs/backends.sh`), called over HTTP with a token of the IAM stand-in (stubs/platform, port 9999).
 * Each run uses a tenant of its own.
 */
class UiBotJobsTest {

    /**
     * Pinned to HTTP/1.1 so the client never tries an HTTP/2 upgrade on plain http connections.
     */
    static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    static final String PLATFORM = "http://localhost:9999";
    static ConfigurableApplicationContext context;
    static String base;
    static String token;
    static String tenant;
    static String run;

    @BeforeAll
    static void start() throws Exception {
        // Dropping the database first makes the application build its schema from nothing;
        // createDatabaseIfNotExist in the datasource URL below then recreates it.
        try (Connection connection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "athena", "athena")) {
            connection.createStatement().execute("DROP DATABASE IF EXISTS uibot_test");
        }
        int port;
        // Binding port 0 lets the operating system pick a free port; the socket is closed again
        // before the application binds that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Command-line arguments override the application's own settings, here the server port,
        // the business datasource URL and one feature flag.
        context = SpringApplication.run(UiBotApplication.class, "--server.port=" + port,
                "--spring.datasource.druid.business.url=jdbc:mariadb://127.0.0.1:3306/uibot_test?createDatabaseIfNotExist=true",
                "--uibot.word.enhanced.enable=true");
        base = "http://localhost:" + port;
        // The first eight characters of a random UUID; appended to names below, it keeps this
        // run's rows and keys apart from those of earlier runs in MongoDB and Redis, which are not
        // cleared here.
        run = UUID.randomUUID().toString().substring(0, 8);
        tenant = "uibotT" + run;
        // Every later request goes out with this token of the "designer" user in the run's own
        // tenant.
        token = login(tenant, "designer");
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    static String login(String tenantId, String userId) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(PLATFORM + "/api/iam/v2/identity/login")).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(JSON.toJSONString(Map.of("tenantId", tenantId, "userId", userId,
                        "passwordHash", "h", "identityType", "token")))).build();
        // Returns the token field of the login answer; an answer without it gives null, and send
        // then omits the token header.
        return JSON.parseObject(HTTP.send(request, HttpResponse.BodyHandlers.ofString()).body()).getString("token");
    }

    static HttpResponse<String> send(String method, String path, Object body, String userToken) throws Exception {
        // A null body sends no content; any other body is serialized with fastjson, whatever the
        // method.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(JSON.toJSONString(body)));
        // A null token leaves the header out altogether, which requestAuth uses to test a missing
        // token.
        if (userToken != null) {
            request.header("token", userToken);
        }
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
    }

    /** the program's answer {status, response, errorMessage, ...} */
    static JSONObject call(String method, String path, Object body) throws Exception {
        // Always sends the shared token and parses the body whatever the HTTP code, since the
        // application reports its own status inside the JSON.
        return JSON.parseObject(send(method, path, body, token).body());
    }

    static Object ok(String method, String path, Object body) throws Exception {
        JSONObject answer = call(method, path, body);
        // Checks the status inside the answer, not the HTTP code; the whole answer becomes the
        // failure message.
        assertEquals(200, answer.getIntValue("status"), answer.toJSONString());
        return answer.get("response");
    }

    static String upload(String path, byte[] file) {
        LinkedMultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        // The anonymous subclass gives the part a filename; a plain ByteArrayResource has none,
        // and the form converter would then send the bytes as an ordinary field, not as a file
        // part.
        parts.add("file", new ByteArrayResource(file) {
            @Override
            public String getFilename() {
                return "words.xlsx";
            }
        });
        HttpHeaders headers = new HttpHeaders();
        headers.set("token", token);
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        // Returns the raw body text; RestTemplate's default error handling throws on a 4xx or 5xx
        // answer.
        return new RestTemplate().postForObject(base + path, new HttpEntity<>(parts, headers), String.class);
    }

    /** an xlsx whose sheets hold the given rows (the first row of each is the header) */
    static byte[] excel(List<List<List<String>>> sheets) throws Exception {
        // Each inner list becomes one sheet in order, each row index i one row, and every cell is
        // written as a string, numbers such as "1" included.
        try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (List<List<String>> rows : sheets) {
                Sheet sheet = workbook.createSheet();
                for (int i = 0; i < rows.size(); i++) {
                    Row row = sheet.createRow(i);
                    for (int j = 0; j < rows.get(i).size(); j++) {
                        row.createCell(j).setCellValue(rows.get(i).get(j));
                    }
                }
            }
            // The workbook must be written out before the bytes are taken, or the array would be
            // empty.
            workbook.write(out);
            return out.toByteArray();
        }
    }

    static JdbcTemplate jdbc() {
        // Builds a new JdbcTemplate on the "dbDataSource" bean at each call, for direct reads and
        // inserts into the application's tables.
        return new JdbcTemplate(context.getBean("dbDataSource", javax.sql.DataSource.class));
    }

    static String categoryName(String name) {
        // Puts the same text under all three locales; categoryNameRowWithEmptyCells compares a
        // stored name against this exact layout.
        return "{\"zh_TW\": \"" + name + "\",\"zh_CN\": \"" + name + "\",\"en_US\": \"" + name + "\"}";
    }

    /** The manual-task template has the submit action of the user's tenant; a body without an activity gets an empty form. */
    @Test
    void manualTaskTemplate() throws Exception {
        JSONObject form = (JSONObject) ok("POST", "/api/ai/v1/bot/template/simple/show", Map.of("tmActivityId", "uibotManualTask"));
        // Only the first layout component and its first action are checked.
        JSONObject layout = form.getJSONArray("layout").getJSONObject(0);
        assertEquals("MANUAL_CREATE_TASK", layout.getString("type"));
        assertEquals("uibot_manual.task.submit", layout.getJSONArray("actions").getJSONObject(0).getString("actionId"));
        // The tenant in the action's serviceId comes from the token, as the request body names no
        // tenant.
        assertEquals(tenant, layout.getJSONArray("actions").getJSONObject(0).getJSONObject("serviceId").getString("tenant_id"));
        // An empty body still answers with status 200, only without a layout.
        assertNull(((JSONObject) ok("POST", "/api/ai/v1/bot/template/simple/show", Map.of())).get("layout"));
    }

    /** A custom page shows the schema named in its page data; a condition page that is not custom stays empty. */
    @Test
    void j2j4CustomPages() throws Exception {
        // The context is reused by both calls below: pattern CUSTOM with the run's activity and
        // page code.
        Map<String, Object> context = Map.of("pattern", "CUSTOM", "tmActivityId", "rpt" + run, "pageCode", "condition-detail");
        JSONObject form = (JSONObject) ok("POST", "/api/ai/v1/bot/statement/custom-condition/show", Map.of("executeContext", context,
                "parameter", Map.of("year", 2026), "pageData", Map.of("UIBOT__schema", "report", "report", List.of(Map.of("x", 1)))));
        assertEquals("report", form.getJSONArray("layout").getJSONObject(0).getString("schema"));
        // The page data keeps the list given under the schema's name, so its first row still holds
        // x = 1.
        assertEquals(1, form.getJSONObject("pageData").getJSONArray("report").getJSONObject(0).getIntValue("x"));
        JSONObject query = (JSONObject) ok("POST", "/api/ai/v1/bot/show/by/query/without/data", Map.of("executeContext", context, "parameter", Map.of("year", 2026)));
        // The layout type joins the activity id and the page code with a dash, for example
        // rptab12cd34-condition-detail.
        assertEquals("rpt" + run + "-condition-detail", query.getJSONArray("layout").getJSONObject(0).getString("type"));
        // The request's parameters come back under parameterData in the page data.
        assertEquals(2026, query.getJSONObject("pageData").getJSONObject("parameterData").getIntValue("year"));
        // This context has no pattern, so the page is not custom and the answer has no layout,
        // though its status is still 200.
        assertNull(((JSONObject) ok("POST", "/api/ai/v1/bot/statement/custom-condition/show", Map.of("executeContext",
                Map.of("tmActivityId", "rpt" + run), "pageData", Map.of("UIBOT__schema", "report")))).get("layout"));
    }

    /** A TM query action becomes the page's data source, run for the user's tenant. */
    @Test
    void queryActionDataSource() throws Exception {
        JSONObject page = (JSONObject) ok("POST", "/api/ai/v1/data/query/action", Map.of("tmAction", Map.of("name", "item", "title", "Items",
                "type", "ESP", "actionId", "esp_item.get", "serviceName", "item.get", "paras", Map.of())));
        JSONObject source = page.getJSONObject("dataSourceSet").getJSONArray("dataSourceList").getJSONObject(0);
        assertEquals("esp_item.get", source.getString("actionId"));
        // The action's tenant is filled in from the token, not taken from the request.
        assertEquals(tenant, source.getJSONObject("action").getJSONObject("serviceId").getString("tenant_id"));
    }

    /** The rules of an activity are the contents of the rules the preset library holds for it; the activity is required. */
    @Test
    void activityRules() throws Exception {
        String activity = "ruled" + run;
        // Rules are stored straight on the platform service with the same token; r2 has no content
        // at all.
        HttpRequest save = HttpRequest.newBuilder(URI.create(PLATFORM + "/restful/service/presetLibrary/rule/save")).header("token", token)
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(JSON.toJSONString(Map.of("activityId", activity,
                        "rules", List.of(Map.of("key", "r1", "content", Map.of("key", "r1", "schema", "qty", "category", "required")), Map.of("key", "r2")))))).build();
        assertEquals(200, HTTP.send(save, HttpResponse.BodyHandlers.ofString()).statusCode());
        JSONArray rules = (JSONArray) ok("GET", "/api/ai/v1/rule?activityId=" + activity, null);
        // Only r1 has content, so one rule returns, and it is r1's content itself, hence the
        // schema check on qty.
        assertEquals(1, rules.size());
        assertEquals("qty", rules.getJSONObject(0).getString("schema"));
        // Without activityId the request fails and the answer status is 500.
        assertEquals(500, call("GET", "/api/ai/v1/rule", null).getIntValue("status"));
    }

    /** A page the designer saved is released for the tenant; a version never saved is refused. */
    @Test
    void designerSavesAndReleasesATaskPage() throws Exception {
        String activity = "act" + run;
        // Saves a one-grid layout for the run's activity and the task-detail page.
        ok("POST", "/api/ai/v1/bot/designer/template/task/save", Map.of("tmActivityId", activity, "pageCode", "task-detail",
                "dynamicForm", Map.of("layout", List.of(Map.of("id", "grid1", "type", "ATHENA_TABLE")))));
        // tenant_version in the path releases the latest saved page for the given tenant.
        ok("GET", "/api/ai/v1/bot/designer/template/task/release/tenant_version/" + tenant + "/" + activity, null);
        // Reads the released page straight from the "user_designer_center" collection through the
        // "userdefinedMongoTemplate" bean.
        Document page = context.getBean("userdefinedMongoTemplate", MongoTemplate.class).findOne(
                Query.query(Criteria.where("tmActivityId").is(activity).and("tenantId").is(tenant)), Document.class, "user_designer_center");
        assertNotNull(page);
        assertEquals(true, page.get("isRelease"));
        // The released form keeps the saved layout, so its first component id is still grid1.
        assertEquals("grid1", ((Document) ((List<?>) ((Document) page.get("releaseDynamicForm")).get("layout")).get(0)).get("id"));
        // Version 1.0 was never saved for this activity, so the release answers 500.
        assertEquals(500, call("GET", "/api/ai/v1/bot/designer/template/task/release/1.0/" + tenant + "/" + activity, null).getIntValue("status"));
    }

    /** atmc's reassign requests get the submit action built from the action they carry. */
    @Test
    void reassignActions() throws Exception {
        // The same activity data, with ACT_1 inside TM_TASK_1, serves the project and the task
        // requests.
        Map<String, Object> activityData = Map.of("tasks", List.of(Map.of("tmActivityId", "ACT_1", "bpmData", Map.of())),
                "project", Map.of("projectId", 1, "tmProjectId", "TM_TASK_1"));
        Map<String, Object> action = Map.of("type", "ESP", "actionId", "esp_task.reassign", "serviceName", "task.reassign");
        JSONArray project = (JSONArray) ok("POST", "/api/ai/v1/bot/action/project/reassign",
                Map.of("tmTaskId", "TM_TASK_1", "activityData", activityData, "action", action));
        assertEquals("esp_task.reassign", project.getJSONObject(0).getString("actionId"));
        // The project answer names its data source "action", after the carried action.
        assertEquals("action", project.getJSONObject(0).getString("dataSourceName"));
        JSONArray task = (JSONArray) ok("POST", "/api/ai/v1/bot/action/task/reassign",
                Map.of("tmTaskId", "TM_TASK_1", "tmActivityId", "ACT_1", "activityData", activityData, "action", action));
        assertEquals("ESP", task.getJSONObject(0).getString("category"));
        // A request without activity data or action gives an empty list, not an error.
        assertTrue(((JSONArray) ok("POST", "/api/ai/v1/bot/action/task/reassign", Map.of("tmTaskId", "TM_TASK_1"))).isEmpty());
    }

    /** a task page of item rows (item_no and the given qty field) with a submit action, previewed from Redis */
    @SuppressWarnings("unchecked")
    static JSONObject itemTaskPreview(String key, String activityId, Map<String, Object> qty) throws Exception {
        // The qty field map comes from the caller, so each preview test varies only that field's
        // type or precision.
        Map<String, Object> item = Map.of("data_name", "item", "data_type", "object", "is_array", true, "field", List.of(
                Map.of("data_name", "item_no", "data_type", "string", "description", "Item no", "is_datakey", true), qty));
        Map<String, Object> param = Map.of("pageCode", "task-detail",
                "metadata", Map.of("actionId", "esp_item.get", "serviceName", "item.get", "response", Map.of("data", item)),
                "tags", List.of(), "rules", List.of(),
                "taskDefinition", Map.of("activityId", activityId, "activityName", "Item check", "pattern", "BUSINESS", "category", "PROCESS",
                        "dataSources", Map.of("item", Map.of("name", "item", "type", "ESP", "actionId", "esp_item.get", "serviceName", "item.get")),
                        "pages", Map.of("dataStates", List.of(Map.of("code", "s1", "submitActions", List.of(Map.of("title", "Submit", "type", "ESP", "actionId", "esp_item.update", "serviceName", "item.update")), "dataFilter", Map.of("code", "f1", "dataSourceNames", List.of("item")))))));
        // Stores the parameters as a JSON string under the key; the preview endpoint reads them
        // back by that key.
        context.getBean("redisTemplate", org.springframework.data.redis.core.RedisTemplate.class).opsForValue().set(key, JSON.toJSONString(param));
        return (JSONObject) ok("GET", "/api/ai/v1/bot/designer/page/preview/show?key=" + key, null);
    }

    /** The designer's preview parameters, kept in Redis under a key, are rendered into a task page without data. */
    @Test
    void designerPreviewRendersThePageFromRedis() throws Exception {
        JSONObject page = itemTaskPreview("preview:" + run, "prev" + run, Map.of("data_name", "qty", "data_type", "numeric", "description", "Quantity"));
        // No data is fetched in a preview, so the numeric qty shows as 0 in the first item row.
        assertEquals(0, page.getJSONObject("pageData").getJSONArray("item").getJSONObject(0).getIntValue("qty"));
        // Previews run under a fixed tenant, "previewTenantId", not the token's tenant.
        assertEquals("previewTenantId", page.getJSONObject("pageData").getJSONObject("uibot__variables").getString("tenantId"));
        // The data state has a submit action, yet the preview page is expected to carry none.
        assertTrue(page.getJSONArray("actions").isEmpty());
    }

    /** The header of a previewed task page finds the activity in the page data. */
    @Test
    void designerPreviewHeaderShowsTheActivity() throws Exception {
        String key = "preview:head:" + run;
        // Unlike the item previews, this one has no data sources and its data state has no submit
        // action.
        Map<String, Object> param = Map.of("pageCode", "task-detail", "metadata", Map.of("actionId", "esp_item.get", "serviceName", "item.get"),
                "tags", List.of(), "rules", List.of(), "taskDefinition", Map.of("activityId", "head" + run, "activityName", "Item check",
                        "pattern", "BUSINESS", "category", "PROCESS", "pages", Map.of("dataStates", List.of(Map.of("code", "s1")))));
        context.getBean("redisTemplate", org.springframework.data.redis.core.RedisTemplate.class).opsForValue().set(key, JSON.toJSONString(param));
        JSONObject page = (JSONObject) ok("GET", "/api/ai/v1/bot/designer/page/preview/show?key=" + key, null);
        assertEquals("uiBot__activity", page.getJSONArray("layout").getJSONObject(0).getString("schema"));
        // The activity name from the task definition must appear under uiBot__activity in the page
        // data.
        assertEquals("Item check", com.alibaba.fastjson.JSONPath.eval(page, "$.pageData.uiBot__activity.name"));
    }

    /** A preview whose metadata gives a field an empty precision is rendered. */
    @Test
    void designerPreviewWithEmptyPrecision() throws Exception {
        // The precision is an empty string, not a number; rendering must still succeed and qty
        // must still preview as 0.
        JSONObject page = itemTaskPreview("preview:precision:" + run, "prec" + run, Map.of("data_name", "qty", "data_type", "numeric", "description", "Quantity", "precision", ""));
        assertEquals(0, page.getJSONObject("pageData").getJSONArray("item").getJSONObject(0).getIntValue("qty"));
    }

    /** A basic-data page whose activity has a submit action but no data source is previewed. */
    @Test
    void designerPreviewsBasicDataWithoutDataSources() throws Exception {
        String key = "preview:basic:" + run;
        // A DATA_ENTRY activity with a submit action and no dataSources entry at all.
        Map<String, Object> param = Map.of("pageCode", "basic-data", "metadata", Map.of("actionId", "esp_item.get", "serviceName", "item.get"),
                "tags", List.of(), "rules", List.of(), "taskDefinition", Map.of("activityId", "basic" + run, "activityName", "Items", "pattern", "DATA_ENTRY",
                        "pages", Map.of("dataStates", List.of(Map.of("code", "s1", "submitActions",
                                List.of(Map.of("title", "Save", "type", "ESP", "actionId", "esp_item.create", "serviceName", "item.create")))))));
        context.getBean("redisTemplate", org.springframework.data.redis.core.RedisTemplate.class).opsForValue().set(key, JSON.toJSONString(param));
        // Only the 200 status inside the answer is checked, through ok.
        ok("GET", "/api/ai/v1/bot/designer/page/preview/show?key=" + key, null);
    }

    /** A dimension saved by the designer is listed, and a word linked to it shows the relation. */
    @Test
    void designerWordDimensions() throws Exception {
        // A level-2 category gets a generated code that starts with "cate2_".
        String code = (String) ok("POST", "/api/ai/v1/bot/designer/word/dimension/save",
                Map.of("type", "CATEGORY", "level", 2, "name", categoryName("Sales " + run)));
        assertTrue(code.startsWith("cate2_"), code);
        JSONArray categories = (JSONArray) ok("GET", "/api/ai/v1/bot/designer/view/category", null);
        // The listing is searched as JSON text, as the category's place in it is not fixed.
        assertTrue(categories.toJSONString().contains(code));
        String word = "qty" + run;
        // The word save answers true when it succeeds.
        assertEquals(true, ok("POST", "/api/ai/v1/bot/designer/view/word/save", Map.of("wordCategories",
                List.of(Map.of("wordCode", word, "wordName", "Quantity", "status", 1, "categoryCodes", List.of(code))))));
        JSONArray relations = (JSONArray) ok("POST", "/api/ai/v1/bot/designer/relation/by/words", Map.of("words", List.of(word)));
        // The relation lists the category the word was linked to under wordCategories.
        assertEquals(code, relations.getJSONObject(0).getJSONArray("wordCategories").getJSONObject(0).getString("code"));
    }

    /** the activity's order tags (due before amt), the activity in the category and both words in it */
    static void categoryOrderHistory(String activity, String category, String due, String amt) throws Exception {
        // Tags sort_1 and sort_2 map the due word, then the amt word, to fields of esp_item.get,
        // and that order is what the tests expect back.
        upload("/api/tool/word/orderTag/import", excel(List.of(List.of(List.of("no", "tag", "api", "field"),
                List.of("1", "ORDER__" + activity + "__sort_1", "esp_item.get", "{\"response\":\"item.response.data." + due + "\"}"),
                List.of("2", "ORDER__" + activity + "__sort_2", "esp_item.get", "{\"response\":\"item.response.data." + amt + "\"}")))));
        // The category file's first sheet holds a single cell; the mapping row is on the second
        // sheet, with the activity in the second column and the category in the sixth.
        upload("/api/tool/word/orderTag/category/import", excel(List.of(List.of(List.of("x")), List.of(List.of("no", "activity", "a", "b", "c", "category"),
                List.of("1", activity, "", "", "", category)))));
        // Saves amt before due, so an answer with due first shows the order came from the tags,
        // not from save order.
        ok("POST", "/api/ai/v1/bot/designer/view/word/save", Map.of("wordCategories", List.of(
                Map.of("wordCode", amt, "wordName", "Amount", "status", 1, "categoryCodes", List.of(category)),
                Map.of("wordCode", due, "wordName", "Due", "status", 1, "categoryCodes", List.of(category)))));
    }

    /** Recommended words keep the words of the category, ordered as the category's history of field orders. */
    @Test
    void recommendWordsFromCategoryHistory() throws Exception {
        String activity = "rec" + run;
        String category = "cate2_rec" + run;
        categoryOrderHistory(activity, category, "due" + run, "amt" + run);
        JSONObject words = (JSONObject) ok("POST", "/api/ai/v1/bot/designer/view/words/v2", Map.of("pageCode", "task-detail",
                "categories", List.of(category), "wordList", List.of(Map.of("word", "note" + run, "dataType", "string"), Map.of("word", "amt" + run, "dataType", "numeric"),
                        Map.of("word", "due" + run, "dataType", "date"))));
        // The others list must hold only the category's two words, due before amt as tagged sort_1
        // and sort_2; note is dropped.
        assertEquals(List.of("due" + run, "amt" + run), words.getJSONArray("others").stream().map(w -> ((JSONObject) w).getString("word")).collect(java.util.stream.Collectors.toList()));
    }

    /** A word sent without a data type is ordered as the others are; a stored tag of it with a data type is left out. */
    @Test
    void recommendWordsWithoutADataType() throws Exception {
        String activity = "recn" + run;
        String category = "cate2_recn" + run;
        categoryOrderHistory(activity, category, "duen" + run, "amtn" + run);
        // Adds a stored tag that gives amtn the numeric type; since amtn is sent without a type,
        // this row must not count, and the order stays the one from the imports.
        jdbc().update("insert into word_task_tag (activity_id, category_code, word_code, word_data_type, tag_code) values (?, ?, ?, 'numeric', 'AMOUNT')",
                activity, category, "amtn" + run);
        JSONObject words = (JSONObject) ok("POST", "/api/ai/v1/bot/designer/view/words/v2", Map.of("pageCode", "task-detail",
                "categories", List.of(category), "wordList", List.of(Map.of("word", "amtn" + run), Map.of("word", "duen" + run, "dataType", "date"))));
        assertEquals(List.of("duen" + run, "amtn" + run), words.getJSONArray("others").stream().map(w -> ((JSONObject) w).getString("word")).collect(java.util.stream.Collectors.toList()));
    }

    /** A report-model classification is saved into Mongo and listed back; createIndex needs the developer key. */
    @Test
    void afcClassificationsAndDeveloperKey() throws Exception {
        String node = "C" + run;
        // The classification is sent as a saveModelClassify operation on the reportModel modular,
        // with one node.
        JSONObject saved = (JSONObject) ok("POST", "/api/v1/ai/excel/report/model/operation", Map.of("oper", "saveModelClassify",
                "modular", "reportModel", "operValueMap", Map.of("operValue", List.of(Map.of("node_id", "n" + run, "node_no", node,
                        "node_name", "Sales", "node_type", 1)))));
        assertTrue(saved.getBooleanValue("result"));
        JSONObject listed = (JSONObject) ok("GET", "/api/v1/ai/excel/report/model/queryModelClassify", null);
        // The listed fields are searched as text for the run's node number.
        assertTrue(listed.getJSONArray("fields").toJSONString().contains(node));

        String collection = "report_index_" + run;
        // Builds the index-creation URL with the key left to be appended.
        String path = "/api/v1/ai/excel/reportDevelopment/col/insert?name=idx_node&index=nodeCode&collectionName=" + collection + "&secretKey=";
        // A wrong key still answers status 200; the refusal shows only as result false.
        assertFalse(((JSONObject) ok("GET", path + "wrong", null)).getBooleanValue("result"));
        // The accepted key is the MD5 hex of the salt string followed by the user's token.
        String key = org.apache.commons.codec.digest.DigestUtils.md5Hex("<report-sec-key-salt>" + token);
        assertTrue(((JSONObject) ok("GET", path + key, null)).getBooleanValue("result"));
    }

    /** An Excel report's parameter form lists a parameter whose model holds no order for it. */
    @Test
    void excelParamsFormWithoutParamOrder() throws Exception {
        MongoTemplate afc = context.getBean("afcDataMongoTemplate", MongoTemplate.class);
        // nanoTime gives an id unlikely to repeat between runs; the model and the parameter config
        // take the next two values.
        long excel = System.nanoTime();
        // not an AFC system tenant (the answer atmc, not run here, would give)
        context.getBean("stringRedisTemplate", StringRedisTemplate.class).opsForValue().set("uibot:cache:afc:" + tenant, "0");
        // The report refers to its model by reportBusinessKey and lists one parameter with default
        // 2026, with no order given for it.
        afc.insert(new Document("uniqueId", excel).append("reportBusinessKey", "model" + run)
                .append("params", List.of(new Document("bussinessKey", "year" + run).append("defaultValue", "2026"))), "report_excel");
        afc.insert(new Document("uniqueId", excel + 1).append("uniqueKey", "model" + run).append("effective", true), "report_model");
        // The parameter config is marked effective with status "3" and names the parameter code
        // the form is keyed by.
        afc.insert(new Document("uniqueId", excel + 2).append("bussinessKey", "year" + run).append("effective", true).append("status", "3")
                .append("paramsCode", "year" + run).append("paramsName", "Year"), "report_params_config");
        JSONObject form = (JSONObject) ok("GET", "/api/v1/ai/excel/report/userModel/excelDesignParams/" + excel, null);
        // The form must hold the parameter under its code, with the report's default value 2026.
        assertEquals("2026", form.getJSONObject("pageData").getJSONObject("excelDesignParams").getString("year" + run));
    }

    /** A report model looked up by its code for the user's list gives the effective version. */
    @Test
    void afcModelInfoByCodeForTheUsersList() throws Exception {
        MongoTemplate afc = context.getBean("afcDataMongoTemplate", MongoTemplate.class);
        String code = "M" + run;
        long id = System.nanoTime();
        // Two models share the code: this one effective, the next not.
        afc.insert(new Document(Map.of("uniqueId", id, "reportCode", code, "effective", true, "isSys", false, "createUser", tenant)), "report_model");
        afc.insert(new Document(Map.of("uniqueId", id + 1, "reportCode", code, "effective", false, "isSys", false, "createUser", tenant)), "report_model");
        JSONArray fields = ((JSONObject) ok("POST", "/api/v1/ai/excel/report/model/operation", Map.of("modular", "getModelInfo",
                "reportCode", code, "action", "queryAll"))).getJSONArray("fields");
        // The whole field list is the message, showing what came back when the count differs.
        assertEquals(1, fields.size(), fields.toJSONString());
        // Only the effective version may come back, so the single entry must carry its id.
        assertEquals(id, fields.getJSONObject(0).getLongValue("id"));
    }

    /** Excel imports fill word_order_tag and its categories; the category adjustment adds new categories. */
    @Test
    void wordLibraryExcelImports() throws Exception {
        String activity = "task" + run;
        List<String> header = List.of("no", "tag", "api", "field");
        // The sort_3 tag names the activity; the sort_1 tag has no activity part.
        byte[] tags = excel(List.of(List.of(header,
                List.of("1", "ORDER__" + activity + "__sort_3", "esp_item.get", "{\"response\":\"item.response.data.qty\"}"),
                List.of("2", "ORDER__sort_1", "esp_item.get", "{\"response\":\"item.response.data.item_no\"}"))));
        JSONObject imported = JSON.parseObject(upload("/api/tool/word/orderTag/import", tags));
        // The import answers with the number of rows it stored, here 2.
        assertEquals(2, imported.getIntValue("response"), imported.toJSONString());
        // Read by activity, both words must come back ordered by order_value: item_no, tagged
        // sort_1, before qty, tagged sort_3.
        assertEquals(List.of("item_no", "qty"), jdbc().queryForList("select word_code from word_order_tag where activity_id = ? order by order_value",
                String.class, activity));

        byte[] categories = excel(List.of(List.of(List.of("x")), List.of(List.of("no", "activity", "a", "b", "c", "category"),
                List.of("1", activity, "", "", "", "cate2_" + run))));
        // The category import answers 2, as the activity's two tag rows both take the category.
        assertEquals(2, JSON.parseObject(upload("/api/tool/word/orderTag/category/import", categories)).getIntValue("response"));
        // distinct collapses the two rows, which must share the one imported category code.
        assertEquals(List.of("cate2_" + run), jdbc().queryForList("select distinct category_code from word_order_tag where activity_id = ?", String.class, activity));

        byte[] adjust = excel(List.of(List.of(List.of("name", "level1", "level2"), List.of("w", "Finance" + run, "Payables" + run))));
        JSON.parseObject(upload("/api/tool/word/adjustCategory/import", adjust));
        // Names are stored as the locale JSON, so LIKE with % on both sides finds the text inside
        // it; exactly one level-2 category must match.
        assertEquals(1, jdbc().queryForObject("select count(*) from rot_category where level = 2 and name like ?", Integer.class, "%Payables" + run + "%"));
    }

    /** The category adjustment adds a second-level category of the file that its known first-level category lacks. */
    @Test
    void adjustCategoryAddsANewSecondLevelUnderAKnownFirstLevel() throws Exception {
        List<String> header = List.of("name", "level1", "level2");
        // The first import creates Sales with Orders under it.
        upload("/api/tool/word/adjustCategory/import", excel(List.of(List.of(header, List.of("w", "Sales" + run, "Orders" + run)))));
        // The second file repeats that row and adds Quotes under the same first-level name.
        upload("/api/tool/word/adjustCategory/import", excel(List.of(List.of(header, List.of("w", "Sales" + run, "Orders" + run),
                List.of("w", "Sales" + run, "Quotes" + run)))));
        // The join on parent_code checks that Quotes was added beneath a category named Sales; the
        // count must be exactly one.
        assertEquals(1, jdbc().queryForObject("select count(*) from rot_category c join rot_category p on p.code = c.parent_code"
                + " where c.level = 2 and c.name like ? and p.name like ?", Integer.class, "%Quotes" + run + "%", "%Sales" + run + "%"));
    }

    /** A name sheet's row that names only a first-level category (its other cells left empty) renames that category. */
    @Test
    void categoryNameRowWithEmptyCells() throws Exception {
        String code = (String) ok("POST", "/api/ai/v1/bot/designer/word/dimension/save", Map.of("type", "CATEGORY", "level", 1, "name", categoryName("Fin" + run)));
        // The data row has only its first two cells; the other five columns have no cell at all.
        byte[] names = excel(List.of(List.of(List.of("no", "level1", "level2", "level1Tw", "level2Tw", "level1En", "level2En"), List.of("1", "Fin" + run))));
        // The import answers with the number of renamed categories, here 1.
        assertEquals(1, JSON.parseObject(upload("/api/tool/word/category/updateName", names)).getIntValue("response"));
        // Missing cells become empty names for zh_TW and en_US, while zh_CN takes the level1 text.
        assertEquals("{\"zh_TW\": \"\",\"zh_CN\": \"Fin" + run + "\",\"en_US\": \"\"}",
                jdbc().queryForObject("select name from rot_category where code = ?", String.class, code));
    }

    /** Caches are flushed, settings and Mongo checked, the thread pool and log level tuned at run time. */
    @Test
    void ops() throws Exception {
        ok("GET", "/api/cache/reset", null);
        ok("GET", "/api/cache/clear/metadata", null);
        // This endpoint answers plain text, not the JSON wrapper, so the body is compared as is.
        assertEquals("OK", send("GET", "/api/env/test/mongo", null, token).body());
        // The value comes from the application's configuration as loaded at start.
        assertEquals("http://localhost:8056/", call("GET", "/api/env", null).getString("atmcUri"));
        // The pool endpoint's answer is not JSON, so only the HTTP code is checked before reading
        // the bean.
        assertEquals(200, send("GET", "/api/tool/taskExecution/adjustParams?coreSize=3&maxSize=40", null, token).statusCode());
        org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor executor =
                context.getBean(org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor.class);
        assertEquals(3, executor.getCorePoolSize());
        assertEquals(40, executor.getMaxPoolSize());
        // The path carries the level, then the logger name; the endpoint answers the word
        // "success" in plain text.
        assertEquals("success", send("GET", "/api/tool/logback/DEBUG/com.drarenor.athena.uibot.test", null, token).body());
        // The test reads the same logger the endpoint changed, in the same JVM.
        assertTrue(org.slf4j.LoggerFactory.getLogger("com.drarenor.athena.uibot.test").isDebugEnabled());
    }

    /** The demo page is rendered. */
    @Test
    void demoPage() throws Exception {
        JSONObject page = (JSONObject) ok("GET", "/api/ai/v1/bot/demo/all", null);
        // Only that the layout is not empty is checked here.
        assertFalse(page.getJSONArray("layout").isEmpty());
    }

    /** The demo table has one column for each demo field. */
    @Test
    void demoTableListsEachFieldOnce() throws Exception {
        JSONObject page = (JSONObject) ok("GET", "/api/ai/v1/bot/demo/all", null);
        // get() throws when no component has schema demo.detail, failing the test.
        JSONObject table = page.getJSONArray("layout").stream().map(c -> (JSONObject) c).filter(c -> "demo.detail".equals(c.getString("schema"))).findFirst().get();
        // Each column definition's first column gives the field's schema.
        List<String> schemas = table.getJSONArray("columnDefs").stream().map(c -> ((JSONObject) c).getJSONArray("columns").getJSONObject(0).getString("schema")).toList();
        // distinct keeps first occurrences in order, so the lists are equal only when no schema
        // repeats.
        assertEquals(schemas.stream().distinct().toList(), schemas);
    }

    /** A token the IAM stand-in issued lets the request through with its user; none or an unknown one is refused. */
    @Test
    void requestAuth() throws Exception {
        // The refusal is read from the status inside the body, not from the HTTP code.
        assertEquals(401, JSON.parseObject(send("GET", "/api/ai/v1/bot/demo/all", null, null).body()).getIntValue("status"));
        assertEquals(401, JSON.parseObject(send("GET", "/api/ai/v1/bot/demo/all", null, "not-issued").body()).getIntValue("status"));
        // The same request with the issued token passes, showing the refusals above came from the
        // token.
        assertEquals(200, JSON.parseObject(send("GET", "/api/ai/v1/bot/demo/all", null, token).body()).getIntValue("status"));
    }

    // rules the tests above rest on

    /** Rule export: a word's capability is hidden unless the tenant has it, the page is headless or the tenant has one of its products. */
    @Test
    void ruleExportJoinsTenantHeadlessAndProductConditions() throws Exception {
        String sc = "sc" + run;
        // Two words, price and cost, share one capability code.
        jdbc().update("insert into word_capability (word_sccode, word_code, sc_code) values (?, ?, ?), (?, ?, ?)",
                "price_" + sc, "price" + run, sc, "cost_" + sc, "cost" + run, sc);
        // The tenant has the capability with status 0.
        jdbc().update("insert into tenant_capability (tenant_id, sc_code, status) values (?, ?, 0)", tenant, sc);
        // The capability is also offered through product E10.
        jdbc().update("insert into product_capability (object_type, object_value, sc_code) values ('product', 'E10', ?)", sc);
        // One activity row lists both words comma-separated, so both take the capability's
        // condition.
        byte[] tasks = excel(List.of(List.of(List.of("application", "domain", "activity", "words"),
                List.of("app" + run, "Activity", "purchase" + run, "price" + run + ",cost" + run))));
        // The export answers the rules as text, which is searched below.
        String rules = upload("/api/tool/word/rule/export/v2", tasks);
        assertTrue(rules.contains("\"domainId\": \"purchase" + run + "\""), rules);
        // The expected condition joins the tenant, the headless flag and the product list with ||,
        // so the capability is hidden only when all three parts are true.
        assertTrue(rules.contains("T !== '" + tenant + "' || HEADLESS_ABILITY || P_A.indexOf('E10') == -1"), rules);
        assertTrue(rules.contains("\"application\": \"app" + run + "\""), rules);
    }

    /** Rule export: the words of a public capability (status 1) are hidden for no one. */
    @Test
    void ruleExportShowsPublicCapabilities() throws Exception {
        String sc = "pub" + run;
        // A word whose capability is tied to product E10 only.
        jdbc().update("insert into word_capability (word_sccode, word_code, sc_code) values (?, ?, ?)", "total_" + sc, "total" + run, sc);
        jdbc().update("insert into product_capability (object_type, object_value, sc_code) values ('product', 'E10', ?)", sc);
        // Status 1 in sys_capability marks the capability public.
        jdbc().update("insert into sys_capability (code, name, status) values (?, 'Public', 1)", sc);
        byte[] tasks = excel(List.of(List.of(List.of("application", "domain", "activity", "words"),
                List.of("app" + run, "Activity", "sale" + run, "total" + run))));
        String rules = upload("/api/tool/word/rule/export/v2", tasks);
        assertTrue(rules.contains("\"schema\": \"total" + run + "\""), rules);
        // A condition of "false" means the hide condition is never met.
        assertTrue(rules.contains("\"condition\": \"false\""), rules);
    }

    /** Words cannot be linked to a first-level category; a published save leaves an existing word as it is. */
    @Test
    void wordCategoryLevelAndPublishedWords() throws Exception {
        // A level-1 category, to which words may not be linked.
        String top = (String) ok("POST", "/api/ai/v1/bot/designer/word/dimension/save", Map.of("type", "CATEGORY", "level", 1, "name", categoryName("Top " + run)));
        String word = "amount" + run;
        assertEquals(500, call("POST", "/api/ai/v1/bot/designer/view/word/save", Map.of("wordCategories",
                List.of(Map.of("wordCode", word, "wordName", "Amount", "status", 1, "categoryCodes", List.of(top))))).getIntValue("status"));
        // The refused save must leave no rot_word row behind.
        assertEquals(0, jdbc().queryForObject("select count(*) from rot_word where code = ?", Integer.class, word));
        // A level-2 category under the first one, which words may be linked to.
        String child = (String) ok("POST", "/api/ai/v1/bot/designer/word/dimension/save", Map.of("type", "CATEGORY", "level", 2, "parentCode", top, "name", categoryName("Child " + run)));
        // The first save, with status 0, creates the word named Amount.
        ok("POST", "/api/ai/v1/bot/designer/view/word/save", Map.of("wordCategories", List.of(Map.of("wordCode", word, "wordName", "Amount", "status", 0, "categoryCodes", List.of(child)))));
        // A second save, with status 1 and the name Total, must not overwrite the existing word.
        ok("POST", "/api/ai/v1/bot/designer/view/word/save", Map.of("wordCategories", List.of(Map.of("wordCode", word, "wordName", "Total", "status", 1, "categoryCodes", List.of(child)))));
        assertEquals("Amount", jdbc().queryForObject("select name from rot_word where code = ?", String.class, word));
    }

    /** A report classification under a parent gets the next level; one without a node id is refused. */
    @Test
    void afcClassificationLevels() throws Exception {
        String parent = "p" + run;
        ok("POST", "/api/v1/ai/excel/report/model/operation", Map.of("oper", "saveModelClassify", "modular", "reportModel",
                "operValueMap", Map.of("operValue", List.of(Map.of("node_id", parent, "node_no", "P" + run, "node_name", "Parent", "node_type", 1)))));
        ok("POST", "/api/v1/ai/excel/report/model/operation", Map.of("oper", "saveModelClassify", "modular", "reportModel",
                "operValueMap", Map.of("operValue", List.of(Map.of("node_id", "k" + run, "node_no", "K" + run, "node_name", "Child", "node_type", 1,
                        "parent_node_id", parent)))));
        JSONArray fields = ((JSONObject) ok("GET", "/api/v1/ai/excel/report/model/queryModelClassify", null)).getJSONArray("fields");
        JSONObject child = fields.stream().map(JSONObject.class::cast).filter(f -> ("K" + run).equals(f.getString("node_no"))).findFirst().orElseThrow();
        // The child sits one level below its parent, so its level is 2.
        assertEquals(2, child.getIntValue("level"));
        // An operation without node_id is refused with status 500.
        assertEquals(500, call("POST", "/api/v1/ai/excel/report/model/operation", Map.of("oper", "saveModelClassify", "modular", "reportModel",
                "operValueMap", Map.of("operValue", List.of(Map.of("node_no", "X" + run, "node_name", "No id"))))).getIntValue("status"));
    }

    /** A child saved in the same request as its parent gets the parent's next level. */
    @Test
    void afcClassificationParentAndChildInOneSave() throws Exception {
        String parent = "bp" + run;
        ok("POST", "/api/v1/ai/excel/report/model/operation", Map.of("oper", "saveModelClassify", "modular", "reportModel",
                "operValueMap", Map.of("operValue", List.of(Map.of("node_id", parent, "node_no", "BP" + run, "node_name", "Parent", "node_type", 1),
                        Map.of("node_id", "bk" + run, "node_no", "BK" + run, "node_name", "Child", "node_type", 1, "parent_node_id", parent)))));
        JSONArray fields = ((JSONObject) ok("GET", "/api/v1/ai/excel/report/model/queryModelClassify", null)).getJSONArray("fields");
        JSONObject child = fields.stream().map(JSONObject.class::cast).filter(f -> ("BK" + run).equals(f.getString("node_no"))).findFirst().orElseThrow();
        assertEquals(2, child.getIntValue("level"));
    }

    /** A release whose first operation fails answers with that failure, though a later one succeeds. */
    @Test
    void afcReleaseReportsAnEarlierFailure() throws Exception {
        // The date is formatted in the JVM's default time zone, so the key matches only when the
        // server computes the same day.
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        Map<String, Object> user = Map.of("tenantId", tenant, "userId", "designer");
        JSONObject answer = (JSONObject) ok("POST", "/api/v1/ai/report/reportModel/release", Map.of(
                "secKey", org.apache.commons.codec.digest.DigestUtils.md5Hex("<report-sec-key-salt>" + day), "afcOperationDTOList", List.of(
                        Map.of("oper", "saveModelClassify", "modular", "reportModel", "authoredUser", user,
                                "operValueMap", Map.of("operValue", List.of(Map.of("node_no", "RX" + run, "node_name", "No id")))),
                        Map.of("oper", "saveModelClassify", "modular", "reportModel", "authoredUser", user,
                                "operValueMap", Map.of("operValue", List.of(Map.of("node_id", "r" + run, "node_no", "R" + run, "node_name", "Released", "node_type", 1)))))));
        // ok still expects status 200: the failure shows only as result false in the response.
        assertFalse(answer.getBooleanValue("result"), answer.toJSONString());
    }

    /** Deleting a released report model answers with the failure of its release cleanup (the release target is down). */
    @Test
    void afcDeleteOfAReleasedModelReportsAFailedCleanup() throws Exception {
        long id = System.nanoTime();
        // A model stored with status "2" for the run's tenant, which the delete takes as released.
        context.getBean("afcDataMongoTemplate", MongoTemplate.class).insert(new Document(Map.of("uniqueId", id, "uniqueKey", "del" + run,
                "status", "2", "createUser", tenant)), "report_model");
        com.drarenor.athena.uibot.env.EnvProperties env = context.getBean(com.drarenor.athena.uibot.env.EnvProperties.class);
        String releaseUri = env.getAfcReleaseUri();
        // Points the release address at the login host's port, on a path the test expects to fail.
        env.setAfcReleaseUri(PLATFORM + "/api/v1/ai/report/reportModel/release");
        try {
            assertEquals(500, call("POST", "/api/v1/ai/excel/report/model/operation", Map.of("oper", "deleteReportModel", "modular", "reportModel",
                    "operValueMap", Map.of("id", id))).getIntValue("status"));
        } finally {
            // Restores the address on the shared bean so later tests use the configured one.
            env.setAfcReleaseUri(releaseUri);
        }
    }

    /** A preview key that Redis does not hold is refused before any page is built. */
    @Test
    void previewNeedsStoredParameters() throws Exception {
        JSONObject answer = call("GET", "/api/ai/v1/bot/designer/page/preview/show?key=missing" + run, null);
        // The missing key is refused with status 500 inside the answer.
        assertEquals(500, answer.getIntValue("status"));
        // The error code names this refusal, telling it apart from other failures of the same
        // endpoint.
        assertEquals("P.UIBOT.500.0016", answer.getString("errorMessage"));
    }
}

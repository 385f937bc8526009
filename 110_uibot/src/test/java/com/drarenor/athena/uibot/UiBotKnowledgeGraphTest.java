/*
 * Runs uibot end to end as a live Spring application beside the knowledgegraph and atdm programs,
 * which are started from their built jars. Each test seeds definitions straight into Mongo
 * databases (datamap, knowledgegraphSystem, knowledgegraph, uibot_tag, atdm_tag) or into uibot's
 * SQL tables. It then calls uibot over HTTP with a signed-in token and checks the layout, data or
 * table rows that come back. start must run before any test, because every helper reads the static
 * context, base URL, token, run suffix and Mongo client it sets. Codes carry the run suffix
 * because the tests insert records and never delete them, so later runs would otherwise collide.
 */
package com.drarenor.athena.uibot;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.drarenor.athena.knowledgegraph.KnowledgeGraphJar;
import com.drarenor.athena.knowledgegraph.ProgramJar;
import com.drarenor.athena.uibot.config.FetchTagScheduler;
import com.drarenor.athena.uibot.env.EnvProperties;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.ReplaceOptions;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Date;
import java.util.UUID;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.TaskScheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * uibot next to the knowledgegraph program (019, its built jar, on themeMap.domainUri) and atdm (045, its built jar, on
 * atdm.uri), with definitions seeded in Mongo as the deployer publishes them; called over HTTP with a token of the IAM stand-in.
 */
class UiBotKnowledgeGraphTest {

    /**
     * Shared by every request in the class. It is pinned to HTTP/1.1 so the client never attempts
     * an HTTP/2 upgrade against the plain-http local servers.
     */
    static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    /**
     * The running knowledgegraph program. Its domain is handed to uibot and atdm as their
     * knowledgegraph address, and its base is used as the prefix for knowledgegraph's own paths,
     * as in the push of MDC metadata.
     */
    static KnowledgeGraphJar kg;
    /**
     * The running atdm program. uibot reaches it through atdm.domain, with a trailing slash added
     * at startup.
     */
    static ProgramJar atdm;
    /**
     * The uibot application under test. Tests read beans from it: EnvProperties,
     * FetchTagScheduler, TaskScheduler and the dbDataSource used for direct SQL checks.
     */
    static ConfigurableApplicationContext context;
    static MongoClient mongo;
    /**
     * Root URL of uibot on its free port. call, ok and runJob append paths that start with a
     * slash.
     */
    static String base;
    /**
     * Token of the signed-in user of tenant. call, ok and runJob always send it in the token
     * header.
     */
    static String token;
    static String tenant;
    /**
     * The first eight characters of a random UUID, which is exactly its leading hex group. Every
     * code, tenant and action id built by the tests ends with it.
     */
    static String run;

    /**
     * Order matters here. knowledgegraph starts first because atdm is given its base and domain.
     * atdm must answer on /api/env before uibot starts and is pointed at it. Sign-in happens only
     * after uibot is up.
     */
    @BeforeAll
    static void start() throws Exception {
        kg = new KnowledgeGraphJar("knowledgegraph-uibot.log");
        // ready blocks until atdm answers on the given path. The uibot start that follows then
        // finds its atdm dependency live.
        atdm = new ProgramJar("045_atdm/target/atdm-1.0.0-SNAPSHOT.jar", "atdm-uibot.log", "--themeMap.uri=" + kg.base, "--km.uri=" + kg.domain).ready("/api/env");
        // A free port, so uibot never clashes with another server already listening.
        int port = KnowledgeGraphJar.freePort();
        // Creates the uibot_test database if it is missing. Both uibot.word flags are set to true;
        // the word job, tag job and scheduler tests run with them on.
        context = SpringApplication.run(UiBotApplication.class, "--server.port=" + port, "--themeMap.domainUri=" + kg.domain,
                "--atdm.uri=" + atdm.domain + "/",
                "--spring.datasource.druid.business.url=jdbc:mariadb://127.0.0.1:3306/uibot_test?createDatabaseIfNotExist=true",
                "--uibot.word.enhanced.enable=true", "--uibot.word.tag.fetch.enable=true");
        base = "http://localhost:" + port;
        run = UUID.randomUUID().toString().substring(0, 8);
        // Each run signs in a fresh tenant, so tenant-scoped records such as mechanism variables
        // and product registrations start empty for it.
        tenant = "uibotKg" + run;
        // The login helper of UiBotJobsTest gives the token of user kgUser in this run's tenant.
        token = UiBotJobsTest.login(tenant, "kgUser");
        // The direct Mongo connection used only to seed definitions; uibot, knowledgegraph and
        // atdm read what it writes.
        mongo = MongoClients.create("mongodb://localhost:27017");
    }

    /**
     * Closes uibot, then stops both jars, then releases the Mongo client. Seeded data is left in
     * place.
     */
    @AfterAll
    static void stop() {
        context.close();
        kg.stop();
        atdm.stop();
        mongo.close();
    }

    /** a JSON POST, with a user token unless null; its answer */
    static String post(String url, String userToken, Object body) throws Exception {
        // The token header is added only when a token is given. MDC and knowledgegraph calls pass
        // null and go without it.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json");
        if (userToken != null) {
            request.header("token", userToken);
        }
        return HTTP.send(request.POST(HttpRequest.BodyPublishers.ofString(JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect))).build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
    }

    /**
     * Sends any method to a uibot path with the class token. A null body becomes an empty body.
     * The answer is parsed as a JSON object, so a non-JSON answer makes this throw.
     */
    static JSONObject call(String method, String path, Object body) throws Exception {
        return JSON.parseObject(HTTP.send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/json").header("token", token)
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(JSON.toJSONString(body))).build(),
                HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body());
    }

    /**
     * Checks the status field inside uibot's JSON envelope, not the HTTP status, and shows the
     * whole answer when it is not 200. It returns the response member untyped, so callers cast it
     * to JSONObject or JSONArray as the endpoint answers.
     */
    static Object ok(String method, String path, Object body) throws Exception {
        JSONObject answer = call(method, path, body);
        assertEquals(200, answer.getIntValue("status"), answer.toJSONString());
        return answer.get("response");
    }

    /** a manual run of a scheduled job (ToolController answers true) */
    static String runJob(String path) throws Exception {
        // A GET, the builder's default method, with no content type. The tests compare the raw
        // body to the string true.
        return HTTP.send(HttpRequest.newBuilder(URI.create(base + path)).header("token", token).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /**
     * The same text for all three locales, as the description fields of the action metadata
     * expect.
     */
    static Map<String, String> lang(String text) {
        return Map.of("zh_CN", text, "zh_TW", text, "en_US", text);
    }

    /** the metadata of a published query action esp_<name><run>.get answering items (item_no, the data key, and qty); its id */
    static String publishItemAction(String name) {
        // Builds the id from the name and the run suffix. Callers often pass a name that already
        // ends in run, so with run ab12cd34 the name bdab12cd34 gives esp_bdab12cd34ab12cd34.get.
        return publishItemMetadata("esp_" + name + run + ".get");
    }

    /**
     * An upsert keyed by actionId into knowledgegraphSystem.actionMetadata under tenant SYSTEM.
     * The fixed id of pageByActionIdWithData is therefore replaced on each run instead of being
     * duplicated. The response is one array object, item, whose item_no is the data key and whose
     * qty is numeric.
     */
    static String publishItemMetadata(String action) {
        Map<String, Object> item = Map.of("data_name", "item", "data_type", "object", "is_array", true, "field", List.of(
                Map.of("data_name", "item_no", "data_type", "string", "description", lang("Item no"), "is_datakey", true),
                Map.of("data_name", "qty", "data_type", "numeric", "description", lang("Quantity"))));
        // serviceName drops the first four characters, the esp_ prefix. For example,
        // esp_base.process.valid becomes base.process.valid.
        mongo.getDatabase("knowledgegraphSystem").getCollection("actionMetadata").replaceOne(new Document("actionId", action), new Document(Map.of("actionId", action,
                "serviceName", action.substring(4), "actionName", "Items", "tenantId", "SYSTEM", "response", Map.of("data", item))), new ReplaceOptions().upsert(true));
        return action;
    }

    /** project {@code project} and its task {@code task}, their page views {@code <code>PV} */
    static void publishTask(String project, String task) {
        MongoDatabase datamap = mongo.getDatabase("datamap");
        // The project document that the task's projectCode points to, published as version 2.0
        // under tenant SYSTEM like every definition here.
        datamap.getCollection("project").insertOne(new Document(Map.of("code", project, "name", "Purchase", "pageCode", project + "PV", "version", "2.0", "tenantId", "SYSTEM")));
        datamap.getCollection("task").insertOne(new Document(Map.of("code", task, "name", "Check", "projectCode", project, "pageCode", task + "PV",
                "version", "2.0", "tenantId", "SYSTEM")));
    }

    /** the task's data as atmc hands it on: backlog 7 of project 1 of the tenant */
    static Map<String, Object> activityData(String project, String task) {
        return Map.of("tasks", List.of(Map.of("tmActivityId", task, "bpmData", Map.of(), "backlog", List.of(Map.of("backlogId", 7)))),
                "project", Map.of("projectId", 1, "tmProjectId", project, "tenantId", tenant));
    }

    /** a task published with one page (its layout and data checked here) whose data source "item" holds the raw data of an item action, and a save action */
    static JSONObject publishedRawDataPage(String task, String pattern, String category, String pageCode, String path) throws Exception {
        // Publishes the item action metadata that the data source item points to. The columns
        // asserted below come from its fields.
        String action = publishItemAction(task);
        MongoDatabase datamap = mongo.getDatabase("datamap");
        // The caller's pattern and category choose the page kind. DATA_ENTRY with SINGLE-DOCUMENT
        // is used with the basic-data page, and BUSINESS with PROCESS is used with task-detail.
        datamap.getCollection("task").insertOne(new Document(Map.of("code", task, "name", "Items", "pageCode", task + "PV", "pattern", pattern, "category", category,
                "version", "2.0", "tenantId", "SYSTEM")));
        // The pageView code equals the task's pageCode. The page has one data state, s1, whose
        // default filter f1 reads the source item and whose only submit action is the save action.
        datamap.getCollection("pageView").insertOne(new Document(Map.of("code", task + "PV", "version", "2.0", "tenantId", "SYSTEM",
                "dataSources", Map.of("item", Map.of("name", "item", "type", "RAWDATA", "actionId", action)), "pages", Map.of(pageCode,
                        Map.of("dataStates", List.of(Map.of("code", "s1", "dataFilter", Map.of("code", "f1", "defaultFilter", true, "dataSourceNames", List.of("item")),
                                "submitActions", List.of(Map.of("title", "Save", "type", "ESP", "actionId", "esp_save" + run, "serviceName", "save" + run)))))))));
        // Throws unless uibot answers status 200, so an unpublished task fails here rather than at
        // the layout read.
        JSONObject page = (JSONObject) ok("GET", path + task, null);
        JSONObject table = page.getJSONArray("layout").getJSONObject(0);
        // The columns follow the action's field order, and each column def's first column holds
        // the field name in schema.
        assertEquals(List.of("item_no", "qty"), table.getJSONArray("columnDefs").stream().map(c -> ((JSONObject) c).getJSONArray("columns")
                .getJSONObject(0).getString("schema")).toList());
        // The page's first action is the save action of the data state. Its item data is an empty
        // list because the action's metadata is seeded but no rows are.
        assertEquals(List.of("esp_save" + run, List.of()), List.of(page.getJSONArray("actions").getJSONObject(0).getString("actionId"),
                page.getJSONObject("pageData").getJSONArray("item")));
        return table;
    }

    /**
     * The master-data page of a published single document is an editable table of its data source's fields (their
     * data and metadata queried through atdm) with the save action; a task never published is refused.
     */
    @Test
    void masterDataPage() throws Exception {
        // basic-data with DATA_ENTRY and SINGLE-DOCUMENT gives the master-data page, whose table
        // must be editable.
        assertTrue(publishedRawDataPage("bd" + run, "DATA_ENTRY", "SINGLE-DOCUMENT", "basic-data", "/api/ai/v1/bot/template/basic-data/show/").getBooleanValue("editable"));
        // A task code with no datamap task document gets status 500 in the envelope, not 200.
        assertEquals(500, call("GET", "/api/ai/v1/bot/template/basic-data/show/none" + run, null).getIntValue("status"));
    }

    /** the type:schema of each column of the master-data page of task {@code task} published with the data state extras */
    static List<String> masterDataColumns(String task, Map<String, Object> extras) throws Exception {
        // A mutable copy, because Map.of maps cannot be added to. putAll runs afterwards, so code,
        // dataFilter and submitActions win over any extras with the same key.
        Map<String, Object> dataState = new java.util.HashMap<>(extras);
        dataState.putAll(Map.of("code", "s1", "dataFilter", Map.of("code", "f1", "defaultFilter", true, "dataSourceNames", List.of("item")),
                "submitActions", List.of(Map.of("title", "Save", "type", "ESP", "actionId", "esp_save" + run, "serviceName", "save" + run))));
        MongoDatabase datamap = mongo.getDatabase("datamap");
        datamap.getCollection("task").insertOne(new Document(Map.of("code", task, "name", "Items", "pageCode", task + "PV", "pattern", "DATA_ENTRY",
                "category", "SINGLE-DOCUMENT", "version", "2.0", "tenantId", "SYSTEM")));
        // The data state built above is the only state of the basic-data page, and its source item
        // points to the run's item action.
        datamap.getCollection("pageView").insertOne(new Document(Map.of("code", task + "PV", "version", "2.0", "tenantId", "SYSTEM", "dataSources",
                Map.of("item", Map.of("name", "item", "type", "RAWDATA", "actionId", publishItemAction(task))), "pages", Map.of("basic-data", Map.of("dataStates", List.of(dataState))))));
        JSONObject page = (JSONObject) ok("GET", "/api/ai/v1/bot/template/basic-data/show/" + task, null);
        // Each string joins the first column's type and schema with a colon.
        return page.getJSONArray("layout").getJSONObject(0).getJSONArray("columnDefs").stream().map(c -> ((JSONObject) c).getJSONArray("columns").getJSONObject(0))
                .map(c -> c.getString("type") + ":" + c.getString("schema")).toList();
    }

    /**
     * Operations of a master-data page: one without an attach is passed over and a drawer row operation adds its
     * column; in a designed (layout) table, a row operation naming no field is passed over and the button group of a row
     * operation can be hidden (hideFields).
     */
    @Test
    void masterDataPageOperations() throws Exception {
        // The Memo operation has no attach and adds no column. The drawer row operation adds
        // DRAWER_BUTTON with an empty schema; a missing schema would read null, not an empty
        // string.
        assertEquals(List.of("INPUT:item_no", "LABEL:qty", "DRAWER_BUTTON:"), masterDataColumns("bo" + run, Map.of("operations", List.of(
                Map.of("title", "Memo", "type", "memo", "operate", "memo"), Map.of("title", "Tabs", "type", "DRAWER", "operate", "drawer", "attach", Map.of("target", "item", "mode", "row"))))));
        // A designed table on source item whose hideFields names btn_operations. Its two columns
        // are kept as designed.
        Map<String, Object> table = Map.of("type", "ATHENA_TABLE", "schema", "item", "hideFields", List.of("btn_operations"), "columnDefs", List.of(
                Map.of("columns", List.of(Map.of("type", "INPUT", "schema", "item_no"))), Map.of("columns", List.of(Map.of("type", "OPERATION_EDITOR", "schema", "qty")))));
        // Only the two designed columns remain. The delete operation's BUTTON_GROUP is hidden
        // through hideFields, and the copy operation names no applyToField, so it is passed over.
        assertEquals(List.of("INPUT:item_no", "OPERATION_EDITOR:qty"), masterDataColumns("bl" + run, Map.of("layout", List.of(table), "operations", List.of(
                Map.of("title", "Delete", "type", "delete", "operate", "delete-row", "attach", Map.of("target", "item", "mode", "row", "applyToField", "BUTTON_GROUP")),
                Map.of("title", "Copy", "type", "copy", "operate", "copy-row", "attach", Map.of("target", "item", "mode", "row"))))));
    }

    /** The start-project form of a preset activity is the table of its data source's fields with the start action. */
    @Test
    void startProjectForm() throws Exception {
        // BUSINESS with PROCESS on the task-detail page gives the preset-activity form, whose
        // table is bound to the data source item.
        assertEquals("item", publishedRawDataPage("sp" + run, "BUSINESS", "PROCESS", "task-detail", "/api/ai/v1/bot/template/preset-activity/show/").getString("schema"));
    }

    /** A field of the item rows that the start action takes but the item action does not answer is a column of the form. */
    @Test
    void startProjectFormHasTheFieldsTheStartActionTakes() throws Exception {
        // The item action answers item_no and qty, while the start action's create request takes
        // item_no and remark. remark is therefore the field the form can only learn from the start
        // action.
        String task = "spa" + run, action = publishItemAction(task), start = "esp_start" + run + ".create";
        // A plain insert, because the start id carries the run suffix and is new on each run.
        mongo.getDatabase("knowledgegraphSystem").getCollection("actionMetadata").insertOne(new Document(Map.of("actionId", start, "serviceName", start.substring(4),
                "tenantId", "SYSTEM", "request", Map.of("parameters", List.of(Map.of("data_name", "item", "data_type", "object", "is_array", true, "field", List.of(
                        Map.of("data_name", "item_no", "data_type", "string", "description", lang("Item no")),
                        Map.of("data_name", "remark", "data_type", "string", "description", lang("Remark")))))))));
        MongoDatabase datamap = mongo.getDatabase("datamap");
        datamap.getCollection("task").insertOne(new Document(Map.of("code", task, "name", "Items", "pageCode", task + "PV", "pattern", "BUSINESS", "category", "PROCESS",
                "version", "2.0", "tenantId", "SYSTEM")));
        // The start submit action maps item.remark with GET_ACTION_RESPONSE, which ties the remark
        // field to the start action's request.
        datamap.getCollection("pageView").insertOne(new Document(Map.of("code", task + "PV", "version", "2.0", "tenantId", "SYSTEM",
                "dataSources", Map.of("item", Map.of("name", "item", "type", "RAWDATA", "actionId", action)), "pages", Map.of("task-detail",
                        Map.of("dataStates", List.of(Map.of("code", "s1", "dataFilter", Map.of("code", "f1", "defaultFilter", true, "dataSourceNames", List.of("item")),
                                "submitActions", List.of(Map.of("title", "Start", "type", "ESP", "actionId", start, "serviceName", start.substring(4),
                                        "actionParams", List.of(Map.of("name", "item.remark", "type", "GET_ACTION_RESPONSE", "value", "item.remark")))))))))));
        JSONObject table = ((JSONObject) ok("GET", "/api/ai/v1/bot/template/preset-activity/show/" + task, null)).getJSONArray("layout").getJSONObject(0);
        List<String> columns = table.getJSONArray("columnDefs").stream().map(c -> ((JSONObject) c).getJSONArray("columns").getJSONObject(0).getString("schema")).toList();
        // Only checks that remark is present, and shows all columns on failure. The other columns
        // and their order are left unchecked.
        assertTrue(columns.contains("remark"), columns.toString());
    }

    /** The report-list variable of the tenant, as KM's mechanism holds it for the tenant. */
    @Test
    void businessIndicesAreTheTenantsMechanismVariable() throws Exception {
        // The system definition of globalMessagePageType, upserted because its code is fixed
        // across runs. Its default value is an empty list.
        mongo.getDatabase("knowledgegraphSystem").getCollection("variableDefinition").replaceOne(new Document("code", "globalMessagePageType"),
                new Document(Map.of("code", "globalMessagePageType", "version", "2.0", "tenantId", "SYSTEM", "defaultValue", List.of())), new ReplaceOptions().upsert(true));
        // The tenant's own value, with one code sales<run>. The check below expects only this
        // code, not the empty default.
        mongo.getDatabase("knowledgegraph").getCollection("mechanismTenantVariable").insertOne(new Document(Map.of("variableId", "globalMessagePageType",
                "tenantId", tenant, "value", List.of(Map.of("code", "sales" + run, "name", "Sales")))));
        JSONArray variables = (JSONArray) ok("GET", "/api/ai/v1/bot/business-indices/query/variableList", null);
        // Maps each returned variable to its code. It must equal exactly the single code seeded
        // for this tenant.
        assertEquals(List.of("sales" + run), variables.stream().map(v -> ((JSONObject) v).getString("code")).toList());
    }

    /** The submit actions of a task are those of the data state of its published task-detail page; an unpublished task is refused. */
    @Test
    void taskSubmitActionsFromThePublishedDefinition() throws Exception {
        String project = "prj" + run, task = "tsk" + run;
        publishTask(project, task);
        MongoDatabase datamap = mongo.getDatabase("datamap");
        // An ESP data source whose action has no seeded metadata. Only the submit action of the
        // page is checked.
        Map<String, Object> source = Map.of("name", "item", "type", "ESP", "actionId", "esp_item.get", "serviceName", "item.get");
        datamap.getCollection("pageView").insertOne(new Document(Map.of("code", task + "PV", "version", "2.0", "tenantId", "SYSTEM",
                "dataSources", Map.of("item", source), "pages", Map.of("task-detail", Map.of("dataStates", List.of(Map.of("code", "s1",
                        "dataFilter", Map.of("code", "f1", "defaultFilter", true, "dataSourceNames", List.of("item")),
                        "submitActions", List.of(Map.of("title", "Submit", "type", "ESP", "actionId", "esp_item.update", "serviceName", "item.update")))))))));
        Map<String, Object> activityData = activityData(project, task);
        // The activity data is posted as the body. Project and task codes are also in the path.
        JSONArray actions = (JSONArray) ok("POST", "/api/ai/v1/bot/task/submitactions/" + project + "/" + task, activityData);
        // The first submit action returned is the one in data state s1 of the task-detail page.
        assertEquals("esp_item.update", actions.getJSONObject(0).getString("actionId"));
        // A task with no published definition is refused with status 500 even though the same
        // activity data is posted.
        assertEquals(500, call("POST", "/api/ai/v1/bot/task/submitactions/" + project + "/none" + run, activityData).getIntValue("status"));
    }

    /**
     * The task and project cards show the summary field of the card page published for the task and its project, with its
     * published tag; the card's data size is titled by the page's data filter.
     */
    @Test
    void cardsFromThePublishedCardPages() throws Exception {
        // Both the task and its project get a card page built from the same card, sources and
        // filters maps.
        String project = "pc" + run, task = "tc" + run;
        String action = publishItemAction("card");
        // The tag named by the summary field below, in category BUSINESS, with labelInterpreter as
        // its interpreter service name.
        mongo.getDatabase("uibot_tag").getCollection("tag-definition").insertOne(new Document(Map.of("code", "label" + run, "category", "BUSINESS",
                "interpreterServiceName", "labelInterpreter")));
        // dataFilterCode f1 refers to the filter titled Open items below. The summary field shows
        // item.item_no and carries the seeded tag.
        Map<String, Object> card = Map.of("dataStates", List.of(Map.of("code", "s1", "dataFilterCode", "f1", "summaryFields",
                List.of(Map.of("actionId", action, "value", "item.item_no", "tag", "label" + run)))));
        Map<String, Object> sources = Map.of("item", Map.of("name", "item", "type", "RAWDATA", "actionId", action));
        List<Map<String, Object>> filters = List.of(Map.of("code", "f1", "title", "Open items", "defaultFilter", true, "dataSourceNames", List.of("item")));
        publishTask(project, task);
        MongoDatabase datamap = mongo.getDatabase("datamap");
        // One pageView per code. The task's page key is task-card and the project's is
        // project-card, matching the pageCode <code>PV set by publishTask.
        for (String code : List.of(project, task)) {
            datamap.getCollection("pageView").insertOne(new Document(Map.of("code", code + "PV", "version", "2.0", "tenantId", "SYSTEM",
                    "dataSources", sources, "dataFilters", filters, "pages", Map.of(code.equals(task) ? "task-card" : "project-card", card))));
        }
        Map<String, Object> activityData = activityData(project, task);
        // The trailing 7 and 1 are the backlog and project ids given by activityData.
        JSONObject taskCard = (JSONObject) ok("POST", "/api/ai/v1/bot/task/card/" + project + "/" + task + "/7", activityData);
        JSONObject projectCard = (JSONObject) ok("POST", "/api/ai/v1/bot/project/card/" + project + "/1", activityData);
        JSONObject size = (JSONObject) ok("POST", "/api/ai/v1/bot/task/" + project + "/" + task + "/data/size", activityData);
        // Both cards show one column, the summary field item_no.
        for (JSONObject page : List.of(taskCard, projectCard)) {
            assertEquals(List.of("item_no"), page.getJSONArray("layout").getJSONObject(0).getJSONArray("columnDefs").stream()
                    .map(c -> ((JSONObject) c).getJSONArray("columns").getJSONObject(0).getString("schema")).toList());
        }
        // Size 0 because no item rows are seeded. The title is the title of filter f1 that the
        // card's data state names.
        assertEquals(Map.of("size", 0, "title", "Open items"), size.getInnerMap());
    }

    /** A card's summary field without a tag is shown with the tag of its data type. */
    @Test
    void cardSummaryFieldWithoutTag() throws Exception {
        // Same setup as the card test, but only a task-card is published. Its summary field
        // item.qty has no tag and no dataFilterCode.
        String project = "pu" + run, task = "tu" + run, action = publishItemAction("untagged");
        publishTask(project, task);
        mongo.getDatabase("datamap").getCollection("pageView").insertOne(new Document(Map.of("code", task + "PV", "version", "2.0", "tenantId", "SYSTEM",
                "dataSources", Map.of("item", Map.of("name", "item", "type", "RAWDATA", "actionId", action)), "pages", Map.of("task-card", Map.of("dataStates",
                        List.of(Map.of("code", "s1", "summaryFields", List.of(Map.of("actionId", action, "value", "item.qty")))))))));
        JSONObject card = (JSONObject) ok("POST", "/api/ai/v1/bot/task/card/" + project + "/" + task + "/7", activityData(project, task));
        // The first column of the first layout component is the qty summary field.
        JSONObject column = card.getJSONArray("layout").getJSONObject(0).getJSONArray("columnDefs").getJSONObject(0).getJSONArray("columns").getJSONObject(0);
        // The tag falls back to DATA_TYPE_NUMERIC because qty is numeric in the item action's
        // metadata.
        assertEquals(List.of("qty", "DATA_TYPE_NUMERIC"), List.of(column.getString("schema"), column.getJSONArray("tagDefinitions").getJSONObject(0).getString("code")));
    }

    /** The data of a task, queried by the activity atmc hands on, is that of the data source of its published task-detail page. */
    @Test
    void dataByActivityFromThePublishedPage() throws Exception {
        String project = "qp" + run, task = "qt" + run;
        publishTask(project, task);
        // A task-detail page with data source item on an item action. The activity query reads
        // this page's source.
        mongo.getDatabase("datamap").getCollection("pageView").insertOne(new Document(Map.of("code", task + "PV", "version", "2.0", "tenantId", "SYSTEM",
                "dataSources", Map.of("item", Map.of("name", "item", "type", "RAWDATA", "actionId", publishItemAction("act"))), "pages", Map.of("task-detail",
                        Map.of("dataStates", List.of(Map.of("code", "s1", "dataFilter", Map.of("code", "f1", "defaultFilter", true, "dataSourceNames", List.of("item")),
                                "submitActions", List.of(Map.of("title", "Submit", "type", "ESP", "actionId", "esp_item.update", "serviceName", "item.update")))))))));
        // The answer maps each data source name to its rows. item is an empty list because no rows
        // are seeded for the action.
        assertEquals(Map.of("item", List.of()), ((JSONObject) ok("POST", "/api/ai/v1/data/query/by/activity", activityData(project, task))).getInnerMap());
    }

    /**
     * A page for an ESP action id with data is laid out from the answer atdm gets for the action's service (one of those
     * whose answers atdm keeps in Mongo and sends to no product system).
     */
    @Test
    void pageByActionIdWithData() throws Exception {
        // A fixed id rather than a run-suffixed one, so the metadata and atdm's stored answer are
        // both upserts.
        String action = publishItemMetadata("esp_base.process.valid");
        // atdm's stored answer for the action, kept in atdm_tag.collection-esp-data, with rows
        // under std_data.parameter.item.
        mongo.getDatabase("atdm_tag").getCollection("collection-esp-data").replaceOne(new Document("actionId", action), new Document(Map.of("actionId", action,
                "data", Map.of("std_data", Map.of("parameter", Map.of("item", List.of(Map.of("item_no", run, "qty", 3))))))), new ReplaceOptions().upsert(true));
        // An empty parameter map; the columns asserted come from the item field of the action's
        // metadata.
        JSONObject page = (JSONObject) ok("POST", "/api/ai/v1/bot/show/by/actionId", Map.of("actionId", action, "parameter", Map.of()));
        assertEquals(List.of("item_no", "qty"), page.getJSONArray("layout").getJSONObject(0).getJSONArray("columnDefs").stream()
                .map(c -> ((JSONObject) c).getJSONArray("columns").getJSONObject(0).getString("schema")).toList());
    }

    /**
     * With an ESP data source: the API that MDC holds for the product system of a tenant (registered there), pushed to
     * knowledgegraph as MDC pushes it; the page of its esp_ action shows the rows that product system answers, those kept
     * from an ESP action of atdm.
     */
    @Test
    void pageByEspActionIdShowsTheProductSystemsRows() throws Exception {
        // A separate tenant and token, so the product registration and rows belong only to this
        // test. The service name gets .create and .get suffixes below.
        String espTenant = "uibotEsp" + run, espToken = UiBotJobsTest.login(espTenant, "espUser"), service = "esp" + run + ".item";
        // Base of the MDC standard endpoints used to register metadata and tenant products.
        String mdc = "http://localhost:9999/restful/standard/mdc/";
        // Registers the tenant in knowledgegraph's tenantEntity collection with version 1.0.
        mongo.getDatabase("knowledgegraphSystem").getCollection("tenantEntity").insertOne(new Document(Map.of("tenantId", espTenant, "version", "1.0")));
        // One std_data body whose parameter holds the item array. It is used as both the request
        // and the success response of the get API.
        Map<String, Object> body = Map.of("data_name", "std_data", "field", List.of(Map.of("data_name", "parameter", "data_type", "object", "field", List.of(
                Map.of("data_name", "item", "data_type", "object", "is_array", true, "field", List.of(Map.of("data_name", "item_no", "data_type", "string"),
                        Map.of("data_name", "qty", "data_type", "numeric")))))));
        // Registers two APIs. The create API is tied to the tenant, and the get API carries its
        // version 1.0 request and response metadata.
        post(mdc + "StdApiMetadata/Update", null, Map.of("api_data", List.of(Map.of("api_name", service + ".create", "tenant_id", espTenant, "provider", "E10"),
                Map.of("api_name", service + ".get", "provider", "E10", "description", lang("Items"), "remark", lang("Items"), "api_version_info",
                        List.of(Map.of("api_version", "1.0", "data_metadata", Map.of("request", Map.of("body", body), "response_success", Map.of("body", body))))))));
        // Reads the get API back from MDC and forwards its data member, the metadata as MDC holds
        // it, to knowledgegraph.
        String metadata = post(mdc + "StdApiMetadata/Get", null, Map.of("api_name", service + ".get"));
        post(kg.base + "knowledgegraph/Action/AddMdcApiMetadataToNeo4j", null, Map.of("mdcApiMetadataJson", JSON.parseObject(metadata).get("data")));
        // Publishes item metadata under the esp_ id of the get service; this is the action whose
        // page is requested below.
        String action = publishItemMetadata("esp_" + service + ".get");
        // Registers the product for the tenant, so ESP calls for this tenant go to that product
        // system.
        post(mdc + "TenantProductOperationList/Update", null, Map.of("tenant_id", espTenant, "prod_name", "E10", "uid", "e10-" + espTenant));
        // Stores two rows through atdm's ESP create action with the tenant's token: I-1 with qty 2
        // and I-2 with qty 3.
        post(atdm.domain + "/api/atdm/v1/action/submit/task", espToken, Map.of("action", Map.of("category", "ESP", "actionId", "esp_" + service + ".create",
                "serviceId", Map.of("tenant_id", espTenant, "prod", "E10", "name", service + ".create")),
                "data", Map.of("item", List.of(Map.of("item_no", "I-1", "qty", 2), Map.of("item_no", "I-2", "qty", 3)))));

        // Uses post instead of ok because the request must carry espToken. The envelope is
        // therefore unwrapped by hand, without a status check.
        JSONObject page = JSON.parseObject(post(base + "/api/ai/v1/bot/show/by/actionId", espToken, Map.of("actionId", action, "parameter", Map.of("item_no", "I-1"))));
        JSONArray rows = page.getJSONObject("response").getJSONObject("pageData").getJSONArray("item");
        // Only I-1 with qty 2 comes back, because the parameter names item_no I-1. The whole page
        // is shown on failure.
        assertEquals(List.of("I-1:2"), rows.stream().map(r -> ((JSONObject) r).getString("item_no") + ":" + ((JSONObject) r).getString("qty")).toList(), page.toJSONString());
    }

    /** A page for a TM action id is laid out from the action's metadata published in KG. */
    @Test
    void pageByActionIdFromPublishedMetadata() throws Exception {
        String action = publishItemAction("item");
        // The without/data endpoint lays out the page from metadata alone. The item action
        // publishes item_no and qty, so those are the columns.
        JSONObject page = (JSONObject) ok("POST", "/api/ai/v1/bot/show/by/actionId/without/data", Map.of("actionId", action, "parameter", Map.of()));
        assertEquals(List.of("item_no", "qty"), page.getJSONArray("layout").getJSONObject(0).getJSONArray("columnDefs").stream()
                .map(c -> ((JSONObject) c).getJSONArray("columns").getJSONObject(0).getString("schema")).toList());
    }

    /** A page for an action whose data holds an EOC field and a former-staff EOC field shows a column for each. */
    @Test
    void pageByActionIdKeepsEocAndFormerStaffEocColumns() throws Exception {
        // A run-suffixed id, so the metadata is inserted, not upserted.
        String action = "esp_eoc" + run + ".get";
        mongo.getDatabase("knowledgegraphSystem").getCollection("actionMetadata").insertOne(new Document(Map.of("actionId", action, "serviceName", "eoc" + run + ".get",
                "tenantId", "SYSTEM", "response", Map.of("data", Map.of("data_name", "item", "data_type", "object", "is_array", true, "field", List.of(
                        Map.of("data_name", "item_no", "data_type", "string", "is_datakey", true), Map.of("data_name", "eoc_company_id", "data_type", "string"),
                        Map.of("data_name", "ex_eoc_company_id", "data_type", "string")))))));
        JSONObject page = (JSONObject) ok("POST", "/api/ai/v1/bot/show/by/actionId/without/data", Map.of("actionId", action, "parameter", Map.of()));
        // Columns keep the metadata's field order, and neither EOC field is dropped.
        assertEquals(List.of("item_no", "eoc_company_id", "ex_eoc_company_id"), page.getJSONArray("layout").getJSONObject(0).getJSONArray("columnDefs").stream()
                .map(c -> ((JSONObject) c).getJSONArray("columns").getJSONObject(0).getString("schema")).toList());
    }

    /**
     * A designer's start-project page keeps the designer's layout, its layout container too, and a table that already
     * holds the status column gets no second one.
     */
    @Test
    void designerStartProjectPageKeepsTheDesignersLayout() throws Exception {
        // A preset-activity task whose designer layout is set on its data state.
        String task = "dsp" + run, action = publishItemAction(task);
        MongoDatabase datamap = mongo.getDatabase("datamap");
        datamap.getCollection("task").insertOne(new Document(Map.of("code", task, "name", "Items", "pageCode", task + "PV", "pattern", "BUSINESS", "category", "PROCESS",
                "version", "2.0", "tenantId", "SYSTEM")));
        // needStatusColumn is true, but the designed table already has a BASE_DATA_MANAGER_STATUS
        // column, manage_status. A LAYOUT container follows the table.
        datamap.getCollection("pageView").insertOne(new Document(Map.of("code", task + "PV", "version", "2.0", "tenantId", "SYSTEM",
                "dataSources", Map.of("item", Map.of("name", "item", "type", "RAWDATA", "actionId", action)), "pages", Map.of("task-detail", Map.of(
                        "extendedFields", Map.of("needStatusColumn", "true"), "dataStates", List.of(Map.of("code", "s1", "dataFilter", Map.of("code", "f1",
                                "defaultFilter", true, "dataSourceNames", List.of("item")), "layout", List.of(Map.of("id", "grid1", "type", "ATHENA_TABLE", "schema", "item",
                                "columnDefs", List.of(Map.of("columns", List.of(Map.of("type", "INPUT", "schema", "item_no"))),
                                        Map.of("columns", List.of(Map.of("type", "BASE_DATA_MANAGER_STATUS", "schema", "manage_status"))))),
                                Map.of("id", "lay1", "type", "LAYOUT")))))))));
        JSONArray layout = ((JSONObject) ok("GET", "/api/ai/v1/bot/template/preset-activity/show/" + task, null)).getJSONArray("layout");
        // The components come back in designed order and the container is kept.
        assertEquals(List.of("ATHENA_TABLE", "LAYOUT"), layout.stream().map(c -> ((JSONObject) c).getString("type")).toList());
        // manage_status stays the only status column, after item_no; no second status column is
        // added.
        assertEquals(List.of("item_no", "manage_status"), layout.getJSONObject(0).getJSONArray("columnDefs").stream()
                .map(c -> ((JSONObject) c).getJSONArray("columns").getJSONObject(0).getString("schema")).toList());
    }

    /**
     * A report's condition form has the request fields of its published query action, also when the action takes a
     * constant parameter and the condition is no object array.
     */
    @Test
    void reportConditionFormFromThePublishedAction() throws Exception {
        // The query action takes one request parameter, condition: an object, not an array, whose
        // only field is the numeric year. Its response sales object has no fields.
        String report = "rpt" + run, action = "esp_rpt" + run + ".get";
        mongo.getDatabase("knowledgegraphSystem").getCollection("actionMetadata").insertOne(new Document(Map.of("actionId", action, "serviceName",
                "rpt" + run + ".get", "tenantId", "SYSTEM", "request", Map.of("parameters", List.of(Map.of("data_name", "condition", "data_type", "object", "field",
                        List.of(Map.of("data_name", "year", "data_type", "numeric", "description", lang("Year")))))), "response", Map.of("data", Map.of("data_name", "sales", "data_type", "object", "field", List.of())))));
        MongoDatabase datamap = mongo.getDatabase("datamap");
        datamap.getCollection("task").insertOne(new Document(Map.of("code", report, "name", "Sales", "pageCode", report + "PV", "version", "2.0", "tenantId", "SYSTEM")));
        // The condition-detail page's submit action is the same query action and fills
        // condition.year with a constant value.
        datamap.getCollection("pageView").insertOne(new Document(Map.of("code", report + "PV", "version", "2.0", "tenantId", "SYSTEM",
                "dataSources", Map.of("sales", Map.of("name", "sales", "type", "ESP", "actionId", action, "serviceName", "rpt" + run + ".get")),
                "pages", Map.of("condition-detail", Map.of("dataStates", List.of(Map.of("code", "s1", "dataFilter", Map.of("code", "f1", "defaultFilter", true,
                        "dataSourceNames", List.of("sales")), "submitActions", List.of(Map.of("title", "Query", "type", "ESP", "actionId", action, "serviceName", "rpt" + run + ".get",
                                "actionParams", List.of(Map.of("name", "condition.year", "type", "CONSTANT", "value", "2024")))))))))));
        // The form is the first component of the condition layout.
        JSONObject form = ((JSONObject) ok("GET", "/api/ai/v1/bot/template/statement/condition/show/" + report, null)).getJSONArray("layout").getJSONObject(0);
        // The form is bound to condition, and its first group member is year.
        assertEquals(List.of("condition", "year"), List.of(form.getString("schema"), form.getJSONArray("group").getJSONObject(0).getString("schema")));
    }

    /**
     * A select of a report's designer layout that names an enumKey gets its options from knowledgegraph's dictionary,
     * read on themeMap.uri through the platform's gateway (the stand-in's jar, passing knowledgegraph's paths on); a key
     * knowledgegraph does not hold leaves its select without options.
     */
    @Test
    void designerSelectOptionsFromTheDictionaryThroughTheGateway() throws Exception {
        // Two dictionary entries under a run-suffixed key. Each entry's code becomes an option
        // value and its value becomes the option title.
        String report = "dsl" + run, action = "esp_dsl" + run + ".get", key = "status" + run;
        mongo.getDatabase("knowledgegraphSystem").getCollection("dictionary").insertMany(List.of(new Document(Map.of("key", key, "code", "1", "value", "Open")),
                new Document(Map.of("key", key, "code", "2", "value", "Closed"))));
        // The query action's metadata has no request or response. The form here comes from the
        // designer layout, not from action fields.
        mongo.getDatabase("knowledgegraphSystem").getCollection("actionMetadata").insertOne(new Document(Map.of("actionId", action, "serviceName", "dsl" + run + ".get", "tenantId", "SYSTEM")));
        MongoDatabase datamap = mongo.getDatabase("datamap");
        datamap.getCollection("task").insertOne(new Document(Map.of("code", report, "name", "Sales", "pageCode", report + "PV", "version", "2.0", "tenantId", "SYSTEM")));
        // The condition layout has two SELECTs. status names the seeded key, and other names a key
        // with no dictionary entries.
        datamap.getCollection("pageView").insertOne(new Document(Map.of("code", report + "PV", "version", "2.0", "tenantId", "SYSTEM", "pages", Map.of("condition-detail",
                Map.of("dataStates", List.of(Map.of("code", "s1", "submitActions", List.of(Map.of("title", "Query", "type", "ESP", "actionId", action, "serviceName", "dsl" + run + ".get")),
                        "layout", List.of(Map.of("type", "FORM_LIST", "schema", "condition", "group", List.of(Map.of("type", "SELECT", "schema", "status", "enumKey", key),
                                Map.of("type", "SELECT", "schema", "other", "enumKey", "none" + run)))))))))));
        // ready blocks until the gateway jar answers on the IAM tenant path. The gateway is told
        // where knowledgegraph runs so it can pass requests through.
        ProgramJar gateway = new ProgramJar("stubs/platform/target/platform-stub-1.0.0-SNAPSHOT.jar", "platform-uibot.log", "--knowledgegraph.uri=" + kg.domain)
                .ready("/api/iam/v2/tenant/current");
        // webThemeMapUri is swapped on the live EnvProperties bean, so only requests made after
        // the swap go through the gateway.
        EnvProperties env = context.getBean(EnvProperties.class);
        String shipped = env.getWebThemeMapUri();
        env.setWebThemeMapUri(gateway.domain + "/restful/service/");
        // The finally block restores the previous address and stops the gateway even if an
        // assertion fails. Later tests then reach knowledgegraph as before.
        try {
            JSONArray group = ((JSONObject) ok("GET", "/api/ai/v1/bot/template/statement/condition/show/" + report, null)).getJSONArray("layout").getJSONObject(0).getJSONArray("group");
            // The options keep the dictionary order: code 1 Open, then code 2 Closed.
            assertEquals(List.of(Map.of("title", "Open", "value", "1"), Map.of("title", "Closed", "value", "2")), group.getJSONObject(0).getJSONArray("options"));
            // The select whose key has no dictionary entries carries no options member at all.
            assertNull(group.getJSONObject(1).get("options"));
        } finally {
            env.setWebThemeMapUri(shipped);
            gateway.stop();
        }
    }

    /**
     * The word job records the word scores of each published task page with a dimension and links the words to its
     * category; the deviation job scores, per category, task and data source, how far the new word order moved from the old
     * one of its earliest record, one of an earlier day included (a word missing from one order counts as place 0); scores
     * without words count as no move. A task without a dimension is left out.
     */
    @Test
    void wordScoresAndDeviationFromPublishedTasks() throws Exception {
        // The task has a dimension category and one ESP data source, and its page lists words
        // through showMetadatas.
        String task = "wrd" + run, category = "cate2_w" + run, source = "ds" + run;
        MongoDatabase datamap = mongo.getDatabase("datamap");
        datamap.getCollection("task").insertOne(new Document(Map.of("code", task, "name", "Words", "pageCode", task + "PV", "version", "2.0",
                "tenantId", "SYSTEM", "dimension", Map.of("categories", List.of(category)))));
        datamap.getCollection("task").insertOne(new Document(Map.of("code", "nodim" + run, "name", "No dimension", "pageCode", task + "PV",
                "version", "2.0", "tenantId", "SYSTEM")));
        // The scores hold two entries. The first lists fields a, b and c. The second lists feature
        // words b then a, so c is absent from that order.
        List<Map<String, Object>> scores = List.of(Map.of("type", "API", "target", "t", "fields", List.of(Map.of("fieldName", "a" + run),
                Map.of("fieldName", "b" + run), Map.of("fieldName", "c" + run))), Map.of("type", "API", "target", "t", "feature",
                Map.of("others", List.of(Map.of("word", "b" + run), Map.of("word", "a" + run)))));
        datamap.getCollection("pageView").insertOne(new Document(Map.of("code", task + "PV", "version", "2.0", "tenantId", "SYSTEM",
                "dataSources", Map.of(source, Map.of("name", source, "type", "ESP", "actionId", "esp_w.get")),
                "pages", Map.of("task-detail", Map.of("dataStates", List.of(Map.of("code", "s1", "showMetadatas", scores)))))));
        // A task with a dimension whose showMetadatas hold no fields and no feature words.
        datamap.getCollection("task").insertOne(new Document(Map.of("code", "blank" + run, "name", "No words", "pageCode", "blank" + run + "PV",
                "version", "2.0", "tenantId", "SYSTEM", "dimension", Map.of("categories", List.of("cate2_b" + run)))));
        datamap.getCollection("pageView").insertOne(new Document(Map.of("code", "blank" + run + "PV", "version", "2.0", "tenantId", "SYSTEM", "pages",
                Map.of("task-detail", Map.of("dataStates", List.of(Map.of("code", "s1", "showMetadatas", List.of(Map.of("fields", List.of()),
                        Map.of("feature", Map.of("others", List.of()))))))))));
        // A second task with the same scores but its own category and data source. It already has
        // a record from a day earlier.
        String earlier = "wre" + run, earlierCategory = "cate2_e" + run, earlierSource = "dse" + run;
        datamap.getCollection("task").insertOne(new Document(Map.of("code", earlier, "name", "Words again", "pageCode", earlier + "PV", "version", "2.0",
                "tenantId", "SYSTEM", "dimension", Map.of("categories", List.of(earlierCategory)))));
        datamap.getCollection("pageView").insertOne(new Document(Map.of("code", earlier + "PV", "version", "2.0", "tenantId", "SYSTEM",
                "dataSources", Map.of(earlierSource, Map.of("name", earlierSource, "type", "ESP", "actionId", "esp_w.get")),
                "pages", Map.of("task-detail", Map.of("dataStates", List.of(Map.of("code", "s1", "showMetadatas", scores)))))));
        // A JdbcTemplate over the bean dbDataSource, so the queries read the same database uibot
        // writes.
        JdbcTemplate jdbc = new JdbcTemplate(context.getBean("dbDataSource", javax.sql.DataSource.class));
        // The earlier record is dated one day back. Its new_score_words hold only the fields
        // entry, and its old_score_words hold feature words a, b, c in that order.
        jdbc.update("insert into past_words_records (activity_id, dimension_categories, data_source_name, new_score_words, old_score_words, create_time) "
                + "values (?, ?, ?, ?, ?, now() - interval 1 day)", earlier, earlierCategory, earlierSource, JSON.toJSONString(scores.subList(0, 1)),
                JSON.toJSONString(List.of(Map.of("feature", Map.of("others", List.of(Map.of("word", "a" + run), Map.of("word", "b" + run), Map.of("word", "c" + run)))))));
        // Runs the word job through the tool endpoint, which answers true.
        assertEquals("true", runJob("/api/tool/word/enhance"));
        // The task gets exactly one record, for its only data source.
        assertEquals(List.of(source), jdbc.queryForList("select data_source_name from past_words_records where activity_id = ?", String.class, task));
        // A task without a dimension gets no record at all.
        assertEquals(0, jdbc.queryForObject("select count(*) from past_words_records where activity_id = ?", Integer.class, "nodim" + run));
        // Only words present in rot_word count. All three field words are linked to the task's
        // category, in sorted order.
        assertEquals(List.of("a" + run, "b" + run, "c" + run), jdbc.queryForList("select word_code from word_category where category_code = ? "
                + "and word_code in (select code from rot_word) order by word_code", String.class, category));
        // The deviation job reads the records the word job has just written.
        assertEquals("true", runJob("/api/tool/word/deviationCalculate"));
        // The keys are read in this order: the task's category, the task and its source, which all
        // score 3.6667; then the blank task, which scores 0.0 because it has no words; then the
        // earlier task's category, the task itself and its source, which all score 0.0.
        assertEquals(List.of(3.6667, 3.6667, 3.6667, 0.0, 0.0, 0.0, 0.0), List.of(category, task, source, "blank" + run, earlierCategory, earlier, earlierSource).stream().map(key -> jdbc.queryForObject(
                "select deviation_degree_value from word_deviation_degree where deviation_degree_key = ?", Double.class, key)).toList());
    }

    /**
     * The tag job stores the leaf fields of each published task's query action (KG marks none with tags) as that
     * action's metadata; a task whose action has no published metadata adds nothing.
     */
    @Test
    void tagFetchStoresTheFieldsOfPublishedActions() throws Exception {
        // action has published metadata; bare has none.
        String action = "esp_tag" + run + ".get", bare = "esp_bare" + run + ".get";
        // The response nests an object lot whose only field is lot_no, next to qty.
        mongo.getDatabase("knowledgegraphSystem").getCollection("actionMetadata").insertOne(new Document(Map.of("actionId", action,
                "serviceName", "tag" + run + ".get", "tenantId", "SYSTEM", "response", Map.of("data", Map.of("data_name", "item", "data_type", "object",
                        "is_array", true, "field", List.of(Map.of("data_name", "qty", "data_type", "numeric"), Map.of("data_name", "lot", "data_type", "object",
                                "field", List.of(Map.of("data_name", "lot_no", "data_type", "string")))))))));
        MongoDatabase datamap = mongo.getDatabase("datamap");
        // Each action gets a task <id>T and a task-detail page whose ESP source item uses that
        // action.
        for (String id : List.of(action, bare)) {
            datamap.getCollection("task").insertOne(new Document(Map.of("code", id + "T", "name", "Tags", "pageCode", id + "PV", "version", "2.0", "tenantId", "SYSTEM")));
            datamap.getCollection("pageView").insertOne(new Document(Map.of("code", id + "PV", "version", "2.0", "tenantId", "SYSTEM",
                    "dataSources", Map.of("item", Map.of("name", "item", "type", "ESP", "actionId", id)), "pages", Map.of("task-detail", Map.of()))));
        }
        assertEquals("true", runJob("/api/tool/word/tag/fetch"));
        JdbcTemplate jdbc = new JdbcTemplate(context.getBean("dbDataSource", javax.sql.DataSource.class));
        // Leaf fields only, sorted by word_code: lot_no from inside lot, and qty. The object lot
        // itself is not stored.
        assertEquals(List.of("lot_no:string", "qty:numeric"), jdbc.queryForList("select concat(word_code, ':', word_data_type) from word_task_metadata "
                + "where action_id = ? order by word_code", String.class, action));
        // The action with no published metadata stores no rows.
        assertEquals(0, jdbc.queryForObject("select count(*) from word_task_metadata where action_id = ?", Integer.class, bare));
    }

    /** On its schedule: the scheduler's thread has no signed-in user, so the tag job signs in as the integration account and stores the fields all the same. */
    @Test
    void tagFetchOnItsScheduleSignsInAsTheIntegrationAccount() throws Exception {
        String action = "esp_cron" + run + ".get";
        // This metadata has no serviceName and its item is not marked as an array.
        mongo.getDatabase("knowledgegraphSystem").getCollection("actionMetadata").insertOne(new Document(Map.of("actionId", action, "tenantId", "SYSTEM",
                "response", Map.of("data", Map.of("data_name", "item", "data_type", "object", "field", List.of(Map.of("data_name", "qty", "data_type", "numeric")))))));
        MongoDatabase datamap = mongo.getDatabase("datamap");
        datamap.getCollection("task").insertOne(new Document(Map.of("code", action + "T", "name", "Cron", "pageCode", action + "PV", "version", "2.0", "tenantId", "SYSTEM")));
        datamap.getCollection("pageView").insertOne(new Document(Map.of("code", action + "PV", "version", "2.0", "tenantId", "SYSTEM",
                "dataSources", Map.of("item", Map.of("name", "item", "type", "ESP", "actionId", action)), "pages", Map.of("task-detail", Map.of()))));
        // The FetchTagScheduler bean is run on the application's TaskScheduler, whose thread has
        // no signed-in user. Calling fetchTag from the test thread would not show that.
        FetchTagScheduler job = context.getBean(FetchTagScheduler.class);
        // get blocks until the one-off run ends and rethrows any failure of the job, so the query
        // below sees the finished writes.
        context.getBean(TaskScheduler.class).schedule(job::fetchTag, new Date()).get();
        assertEquals(List.of("qty:numeric"), new JdbcTemplate(context.getBean("dbDataSource", javax.sql.DataSource.class)).queryForList(
                "select concat(word_code, ':', word_data_type) from word_task_metadata where action_id = ?", String.class, action));
    }

    /**
     * Word abilities by product: on a task page, a field whose word capability neither the tenant nor a product registered
     * for it has is hidden, so its hidden rule takes effect and leaves the page; that of a field whose capability such a
     * product has stays.
     */
    @Test
    void wordAbilitiesByProduct() throws Exception {
        // shown and hidden are two numeric fields of the action. product is the product that will
        // be registered for the tenant.
        String task = "wa" + run, action = "esp_wa" + run + ".get", shown = "price" + run, hidden = "cost" + run, product = "prod" + run;
        mongo.getDatabase("knowledgegraphSystem").getCollection("actionMetadata").insertOne(new Document(Map.of("actionId", action, "serviceName", "wa" + run + ".get",
                "tenantId", "SYSTEM", "response", Map.of("data", Map.of("data_name", "item", "data_type", "object", "is_array", true, "field", List.of(
                        Map.of("data_name", "item_no", "data_type", "string", "is_datakey", true), Map.of("data_name", shown, "data_type", "numeric"),
                        Map.of("data_name", hidden, "data_type", "numeric")))))));
        MongoDatabase datamap = mongo.getDatabase("datamap");
        datamap.getCollection("task").insertOne(new Document(Map.of("code", task, "name", "Prices", "pageCode", task + "PV", "pattern", "BUSINESS",
                "category", "PROCESS", "version", "2.0", "tenantId", "SYSTEM")));
        // A preset-activity task-detail page with one data state and no submit actions.
        datamap.getCollection("pageView").insertOne(new Document(Map.of("code", task + "PV", "version", "2.0", "tenantId", "SYSTEM",
                "dataSources", Map.of("item", Map.of("name", "item", "type", "RAWDATA", "actionId", action)), "pages", Map.of("task-detail",
                        Map.of("dataStates", List.of(Map.of("code", "s1", "dataFilter", Map.of("code", "f1", "defaultFilter", true, "dataSourceNames", List.of("item")))))))));
        // Saves two hidden rules for the task on the platform, one for each field, with the class
        // token.
        post("http://localhost:9999/restful/service/presetLibrary/rule/save", token, Map.of("activityId", task, "rules", List.of(
                Map.of("key", "r1", "content", Map.of("key", "hidden", "schema", shown)), Map.of("key", "r2", "content", Map.of("key", "hidden", "schema", hidden)))));
        JdbcTemplate jdbc = new JdbcTemplate(context.getBean("dbDataSource", javax.sql.DataSource.class));
        // Each field gets its own capability. shown needs scP and hidden needs scX.
        jdbc.update("insert into word_capability (word_sccode, word_code, sc_code) values (?, ?, ?), (?, ?, ?)",
                shown + "_sc", shown, "scP" + run, hidden + "_sc", hidden, "scX" + run);
        // The product has scP only, so only shown's capability is covered.
        jdbc.update("insert into product_capability (object_type, object_value, sc_code) values ('product', ?, ?)", product, "scP" + run);
        // Registers the product for this run's tenant in MDC.
        post("http://localhost:9999/restful/standard/mdc/TenantProductOperationList/Update", null, Map.of("tenant_id", tenant, "prod_name", product, "uid", product));
        // Clears uibot's esp cache, so the page below reads the new product registration rather
        // than a cached one.
        ok("GET", "/api/cache/clear/esp", null);
        JSONObject page = (JSONObject) ok("GET", "/api/ai/v1/bot/template/preset-activity/show/" + task, null);
        // Only shown's rule stays on the page. hidden's capability is held by neither the tenant
        // nor its product, so its rule leaves.
        assertEquals(List.of(shown), page.getJSONArray("rules").stream().map(r -> ((JSONObject) r).getString("schema")).toList());
    }
}

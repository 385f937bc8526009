package com.drarenor.athena.uibot;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.ReplaceOptions;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * uibot next to the knowledgegraph program (019, its built jar, on themeMap.domainUri), with definitions seeded in Mongo as
 * the deployer publishes them; called over HTTP with a token of the IAM stand-in.
 */
class UiBotKnowledgeGraphTest {

    static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    static Process kg;
    static ConfigurableApplicationContext context;
    static MongoClient mongo;
    static String base;
    static String token;
    static String tenant;
    static String run;

    @BeforeAll
    static void start() throws Exception {
        int kgPort = freePort();
        String kgUrl = "http://localhost:" + kgPort + "/restful/service/knowledgegraph/tenant/tenantVersion";
        for (int attempt = 0; attempt < 3 && get(kgUrl) == null; attempt++) {
            kg = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar",
                    new File("../019_athena/target/knowledgegraph-1.0.0-SNAPSHOT.jar").getAbsolutePath(), "--server.port=" + kgPort)
                    .redirectErrorStream(true).redirectOutput(new File("target/knowledgegraph-uibot.log")).start();
            for (int i = 0; i < 120 && kg.isAlive() && get(kgUrl) == null; i++) {
                Thread.sleep(1000);
            }
        }
        int port = freePort();
        context = SpringApplication.run(UiBotApplication.class, "--server.port=" + port, "--themeMap.domainUri=http://localhost:" + kgPort,
                "--spring.datasource.druid.business.url=jdbc:mariadb://127.0.0.1:3306/uibot_test?createDatabaseIfNotExist=true");
        base = "http://localhost:" + port;
        run = UUID.randomUUID().toString().substring(0, 8);
        tenant = "uibotKg" + run;
        token = UiBotJobsTest.login(tenant, "kgUser");
        mongo = MongoClients.create("mongodb://localhost:27017");
    }

    @AfterAll
    static void stop() {
        context.close();
        kg.destroy();
        mongo.close();
    }

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static String get(String url) {
        try {
            return HTTP.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString()).body();
        } catch (Exception e) {
            return null;
        }
    }

    static JSONObject call(String method, String path, Object body) throws Exception {
        return JSON.parseObject(HTTP.send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/json").header("token", token)
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(JSON.toJSONString(body))).build(),
                HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body());
    }

    static Object ok(String method, String path, Object body) throws Exception {
        JSONObject answer = call(method, path, body);
        assertEquals(200, answer.getIntValue("status"), answer.toJSONString());
        return answer.get("response");
    }

    static Map<String, String> lang(String text) {
        return Map.of("zh_CN", text, "zh_TW", text, "en_US", text);
    }

    /** J8: the report-list variable of the tenant, as KM's mechanism holds it for the tenant. */
    @Test
    void j8BusinessIndicesAreTheTenantsMechanismVariable() throws Exception {
        mongo.getDatabase("knowledgegraphSystem").getCollection("variableDefinition").replaceOne(new Document("code", "globalMessagePageType"),
                new Document(Map.of("code", "globalMessagePageType", "version", "2.0", "tenantId", "SYSTEM", "defaultValue", List.of())), new ReplaceOptions().upsert(true));
        mongo.getDatabase("knowledgegraph").getCollection("mechanismTenantVariable").insertOne(new Document(Map.of("variableId", "globalMessagePageType",
                "tenantId", tenant, "value", List.of(Map.of("code", "sales" + run, "name", "Sales")))));
        JSONArray variables = (JSONArray) ok("GET", "/api/ai/v1/bot/business-indices/query/variableList", null);
        assertEquals(List.of("sales" + run), variables.stream().map(v -> ((JSONObject) v).getString("code")).toList());
    }

    /** J1: the submit actions of a task are those of the data state of its published task-detail page; an unpublished task is refused. */
    @Test
    void j1TaskSubmitActionsFromThePublishedDefinition() throws Exception {
        String project = "prj" + run, task = "tsk" + run;
        MongoDatabase datamap = mongo.getDatabase("datamap");
        datamap.getCollection("project").insertOne(new Document(Map.of("code", project, "name", "Purchase", "pageCode", project + "PV", "version", "2.0", "tenantId", "SYSTEM")));
        datamap.getCollection("task").insertOne(new Document(Map.of("code", task, "name", "Check", "projectCode", project, "pageCode", task + "PV",
                "version", "2.0", "tenantId", "SYSTEM")));
        Map<String, Object> source = Map.of("name", "item", "type", "ESP", "actionId", "esp_item.get", "serviceName", "item.get");
        datamap.getCollection("pageView").insertOne(new Document(Map.of("code", task + "PV", "version", "2.0", "tenantId", "SYSTEM",
                "dataSources", Map.of("item", source), "pages", Map.of("task-detail", Map.of("dataStates", List.of(Map.of("code", "s1",
                        "dataFilter", Map.of("code", "f1", "defaultFilter", true, "dataSourceNames", List.of("item")),
                        "submitActions", List.of(Map.of("title", "Submit", "type", "ESP", "actionId", "esp_item.update", "serviceName", "item.update")))))))));
        Map<String, Object> activityData = Map.of("tasks", List.of(Map.of("tmActivityId", task, "bpmData", Map.of(),
                "backlog", List.of(Map.of("backlogId", 7)))), "project", Map.of("projectId", 1, "tmProjectId", project));
        JSONArray actions = (JSONArray) ok("POST", "/api/ai/v1/bot/task/submitactions/" + project + "/" + task, activityData);
        assertEquals("esp_item.update", actions.getJSONObject(0).getString("actionId"));
        assertEquals(500, call("POST", "/api/ai/v1/bot/task/submitactions/" + project + "/none" + run, activityData).getIntValue("status"));
    }

    /** J2: a page for a TM action id is laid out from the action's metadata published in KG. */
    @Test
    void j2PageByActionIdFromPublishedMetadata() throws Exception {
        String action = "esp_item" + run + ".get";
        Map<String, Object> item = Map.of("data_name", "item", "data_type", "object", "is_array", true, "field", List.of(
                Map.of("data_name", "item_no", "data_type", "string", "description", lang("Item no"), "is_datakey", true),
                Map.of("data_name", "qty", "data_type", "numeric", "description", lang("Quantity"))));
        mongo.getDatabase("knowledgegraphSystem").getCollection("actionMetadata").insertOne(new Document(Map.of("actionId", action,
                "serviceName", "item" + run + ".get", "actionName", "Items", "tenantId", "SYSTEM", "response", Map.of("data", item))));
        JSONObject page = (JSONObject) ok("POST", "/api/ai/v1/bot/show/by/actionId/without/data", Map.of("actionId", action, "parameter", Map.of()));
        assertEquals(List.of("item_no", "qty"), page.getJSONArray("layout").getJSONObject(0).getJSONArray("group").stream()
                .map(f -> ((JSONObject) f).getString("schema")).toList());
    }

    /** J4: a report's condition form has the request fields of its published query action. */
    @Test
    void j4ReportConditionFormFromThePublishedAction() throws Exception {
        String report = "rpt" + run, action = "esp_rpt" + run + ".get";
        mongo.getDatabase("knowledgegraphSystem").getCollection("actionMetadata").insertOne(new Document(Map.of("actionId", action, "serviceName",
                "rpt" + run + ".get", "tenantId", "SYSTEM", "request", Map.of("parameters", List.of(Map.of("data_name", "condition", "data_type", "object", "field",
                        List.of(Map.of("data_name", "year", "data_type", "numeric", "description", lang("Year")))))), "response", Map.of("data", Map.of("data_name", "sales", "data_type", "object", "field", List.of())))));
        MongoDatabase datamap = mongo.getDatabase("datamap");
        datamap.getCollection("task").insertOne(new Document(Map.of("code", report, "name", "Sales", "pageCode", report + "PV", "version", "2.0", "tenantId", "SYSTEM")));
        datamap.getCollection("pageView").insertOne(new Document(Map.of("code", report + "PV", "version", "2.0", "tenantId", "SYSTEM",
                "dataSources", Map.of("sales", Map.of("name", "sales", "type", "ESP", "actionId", action, "serviceName", "rpt" + run + ".get")),
                "pages", Map.of("condition-detail", Map.of("dataStates", List.of(Map.of("code", "s1", "dataFilter", Map.of("code", "f1", "defaultFilter", true,
                        "dataSourceNames", List.of("sales")), "submitActions", List.of(Map.of("title", "Query", "type", "ESP", "actionId", action, "serviceName", "rpt" + run + ".get")))))))));
        JSONObject form = ((JSONObject) ok("GET", "/api/ai/v1/bot/template/statement/condition/show/" + report, null)).getJSONArray("layout").getJSONObject(0);
        assertEquals(List.of("condition", "year"), List.of(form.getString("schema"), form.getJSONArray("group").getJSONObject(0).getString("schema")));
    }
}

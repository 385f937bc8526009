package com.drarenor.athena.executionengine;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.DWModuleHostApplication;
import com.drarenor.athena.executionengine.core.container.SolutionStepContext;
import com.drarenor.athena.executionengine.model.input.SolutinStep.SolutionStep;
import com.drarenor.athena.executionengine.service.facade.analyzer.impl.SolutionStepManager;
import com.drarenor.athena.executionengine.service.facade.execution.impl.SolutionStepExecutionFacade;
import com.drarenor.athena.executionengine.trans.core.constant.ConfigConstant;
import com.drarenor.athena.executionengine.util.ContextUtils;
import com.drarenor.athena.smartdata.sdk.config.DatasourceUrl;
import com.drarenor.athena.knowledgegraph.KnowledgeGraphJar;
import com.drarenor.athena.knowledgegraph.ProgramJar;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.neo4j.driver.AuthTokens;
import org.neo4j.driver.Driver;
import org.neo4j.driver.GraphDatabase;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The engine started as its users start it (the DW host of stubs/dap with its application.yml), called over HTTP with a token
 * of the IAM stand-in (stubs/platform, port 9999). ThemeMap is knowledgegraph, started from its built jar and named to the engine
 * by themeMap.domain.url; the formula actions the engine runs are published in its Neo4j as its own tests publish them.
 */
class ExecutionEngineJobsTest {

    private static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    private static final String RUN = "ee" + System.currentTimeMillis() % 100000;
    private static final AtomicInteger ACTIONS = new AtomicInteger();
    private static KnowledgeGraphJar kg;
    private static String base;
    private static String token;

    @BeforeAll
    static void start() throws Exception {
        kg = new KnowledgeGraphJar("knowledgegraph-ee.log");
        int port = ProgramJar.freePort();
        DWModuleHostApplication.main(new String[]{"--server.port=" + port,
                "--themeMap.domain.url=" + kg.domain + "/restful"});
        base = "http://localhost:" + port;
        token = JSON.parseObject(send("http://localhost:9999/api/iam/v2/identity/login", null,
                Map.of("tenantId", "eeT", "userId", "eeU", "passwordHash", "h", "identityType", "token"))).getString("token");
        assertNotNull(token);
    }

    @AfterAll
    static void stop() throws Exception {
        kg.stop();
        dcp("DROP TABLE IF EXISTS ee_qm_" + RUN + ", ee_ex_" + RUN + ", ee_dp_" + RUN);
    }

    /** a formula action on inputs a and b with target sum (split: run once per row), published in knowledgegraph; answers its id */
    private static String formulaAction(String expression, boolean split) {
        return action("FormulaAction", "f", "split:" + split + ", expression:$e, target:'sum', request_parameters:'[{\"data_name\":\"a\",\"data_type\":\"numeric\"},"
                + "{\"data_name\":\"b\",\"data_type\":\"numeric\"}]', response_object:'{\"data_name\":\"sum\",\"data_type\":\"numeric\"}'", expression);
    }

    /** an action node of knowledgegraph with the label and properties given ($e the value e), published in its Neo4j; answers its id */
    private static String action(String label, String prefix, String properties, String e) {
        String actionId = prefix + "_" + RUN + "_" + ACTIONS.incrementAndGet();
        try (Driver driver = GraphDatabase.driver("bolt://localhost:7687", AuthTokens.basic("neo4j", "neo4j"))) {
            driver.session().run("CREATE (:Action:" + label + " {actionId:$a, version:'2.0', tenantId:'SYSTEM', " + properties + "})",
                    Map.of("a", actionId, "e", e)).consume();
        }
        return actionId;
    }

    private static String send(String url, String tokenHeader, Object body) throws IOException, InterruptedException {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(JSON.toJSONString(body)));
        if (tokenHeader != null) {
            request.header("token", tokenHeader).header("routerKey", "eeT");
        }
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    private static JSONObject call(String path, Object body) throws Exception {
        return JSON.parseObject(send(base + path, token, body));
    }

    private static JSONObject execute(String expression, Map<String, Object> param) throws Exception {
        return call("/restful/service/ExecutionEngine/execute", Map.of("url", formulaAction(expression, false), "tenantId", "eeT", "requestParam", param));
    }

    private static Object trans(List<Map<String, Object>> data, String rule) throws Exception {
        JSONObject res = call("/restful/service/ExecutionEngine/Trans/runTrans", Map.of("opdata", data, "transItem", JSON.parseObject(rule), "tenantId", "eeT"));
        assertEquals(200, res.getIntValue("status"), res.toJSONString());
        return res.get("response");
    }

    private static List<Map<String, Object>> rows(Object... pairs) {
        List<Map<String, Object>> rows = new java.util.ArrayList<>();
        for (int i = 0; i < pairs.length; i += 2) {
            rows.add(Map.of("a", pairs[i], "b", pairs[i + 1]));
        }
        return rows;
    }

    /** The action's formula runs on the request's a and b. */
    @Test
    void executesFormulaAction() throws Exception {
        JSONObject res = execute("a * 10 + b", Map.of("a", 4, "b", 2));
        assertEquals(200, res.getIntValue("status"), res.toJSONString());
        assertEquals(42, res.getJSONObject("response").getIntValue("sum"));
    }

    /** On rows, as cdme hands the changed rows (tempList): the split formula action runs on each row's a and b; unsplit, several rows are refused. */
    @Test
    void executesFormulaActionOnRows() throws Exception {
        for (boolean split : new boolean[]{true, false}) {
            JSONObject res = call("/restful/service/ExecutionEngine/execute", Map.of("url", formulaAction("a * 10 + b", split), "tenantId", "eeT",
                    "tempList", rows(4, 2, 1, 3), "temp", Map.of(), "extendParamMap", Map.of()));
            assertEquals(split ? JSON.parseArray("[{\"sum\":42},{\"sum\":13}]") : null, res.get("response"), res.toJSONString());
            assertEquals(split ? null : "P.EE.100.0015", res.getString("errorCode"));
        }
    }

    /** Formula rules: a missing input leaves its name unbound and fails; Java access is refused; text concatenates. */
    @Test
    void formulaRules() throws Exception {
        JSONObject missing = execute("a * 10 + b", Map.of("a", 4));
        assertEquals(500, missing.getIntValue("status"));
        assertEquals("P.EE.100.0015", missing.getString("errorCode"));
        assertEquals("P.EE.100.0015", execute("Java.type('java.lang.System').exit(1)", Map.of("a", 1, "b", 1)).getString("errorCode"));
        assertEquals("12", execute("'' + a + b", Map.of("a", 1, "b", 2)).getJSONObject("response").getString("sum"));
        assertEquals(42, execute("Math.abs(a) * 10 + b", Map.of("a", -4, "b", 2)).getJSONObject("response").getIntValue("sum"));
    }

    /** Filter then distinct over the posted rows. */
    @Test
    void runsTrans() throws Exception {
        String rule = "{\"step\":[{\"name\":\"f\",\"technique\":\"filter\",\"isEject\":false,"
                + "\"condition\":{\"logitype\":\"single\",\"left\":\"a\",\"op\":\"gt\",\"right\":\"1\",\"type\":\"constant\"}},"
                + "{\"name\":\"d\",\"technique\":\"distinct\",\"fields\":[\"a\",\"b\"]}],\"order\":[{\"from\":\"f\",\"to\":\"d\"}]}";
        assertEquals(JSON.toJSON(rows(2, "y", 3, "z")), trans(rows(1, "x", 2, "y", 2, "y", 3, "z"), rule));
    }

    /** Trans step rules: filter operators, distinct on a subset, group statistics, several steps without order refused. */
    @Test
    void transStepRules() throws Exception {
        String filter = "{\"step\":[{\"name\":\"f\",\"technique\":\"filter\",\"isEject\":false,"
                + "\"condition\":{\"logitype\":\"single\",\"left\":\"b\",\"op\":\"%s\",\"right\":\"%s\",\"type\":\"constant\"}}]}";
        List<Map<String, Object>> data = rows(1, "x", 2, "y", 3, "x");
        assertEquals(JSON.toJSON(rows(1, "x", 3, "x")), trans(data, String.format(filter, "eq", "x")));
        assertEquals(JSON.toJSON(rows(2, "y")), trans(data, String.format(filter, "neq", "x")));

        String distinct = "{\"step\":[{\"name\":\"d\",\"technique\":\"distinct\",\"fields\":[\"b\"]}]}";
        assertEquals(2, ((List<?>) trans(data, distinct)).size());

        String group = "{\"step\":[{\"name\":\"g\",\"technique\":\"group\",\"condition\":{\"fields\":[\"b\"],\"statistics\":["
                + "{\"statisticalMethod\":\"sum\",\"statisticalFields\":[\"a\"],\"newField\":\"total\"},"
                + "{\"statisticalMethod\":\"count\",\"newField\":\"n\"}]}}]}";
        List<?> grouped = (List<?>) trans(data, group);
        assertEquals(3, grouped.size());
        for (Object row : grouped) {
            JSONObject r = (JSONObject) row;
            assertEquals("x".equals(r.getString("b")) ? 4 : 2, r.getIntValue("total"));
            assertEquals("x".equals(r.getString("b")) ? 2 : 1, r.getIntValue("n"));
        }
        assertEquals(List.of(), trans(List.of(), group));

        JSONObject noOrder = call("/restful/service/ExecutionEngine/Trans/runTrans", Map.of("opdata", data, "tenantId", "eeT",
                "transItem", JSON.parseObject("{\"step\":[{\"name\":\"d1\",\"technique\":\"distinct\",\"fields\":[\"b\"]},"
                        + "{\"name\":\"d2\",\"technique\":\"distinct\",\"fields\":[\"a\"]}]}")));
        assertEquals("trans rule is error", noOrder.getString("errorMessage"));
    }

    /** Polymerize: group values that read alike once joined (1|23, 12|3) stay two groups. */
    @Test
    void polymerizeKeepsGroupsApart() throws Exception {
        String rule = "{\"step\":[{\"name\":\"p\",\"technique\":\"polymerize\",\"condition\":[{\"fields\":[\"a\",\"b\"],\"newField\":\"rows\"}]}]}";
        assertEquals(2, ((List<?>) trans(rows("1", "23", "12", "3"), rule)).size());
    }

    /** Group limit from the tail up to the group's size: the last row is left out, the others stay. */
    @Test
    void groupLimitFromTail() throws Exception {
        String rule = "{\"step\":[{\"name\":\"g\",\"technique\":\"group\",\"condition\":{\"fields\":[\"b\"],\"statistics\":["
                + "{\"statisticalMethod\":\"limit\",\"direction\":\"tail\",\"startPos\":\"1\",\"endPos\":\"3\"}]}}]}";
        assertEquals(JSON.toJSON(rows(1, "x", 2, "x")), trans(rows(1, "x", 2, "x", 3, "x"), rule));
    }

    /** Filter of a date column against a date-time constant: both sides are compared as times. */
    @Test
    void filterDateAgainstDateTime() throws Exception {
        String rule = "{\"step\":[{\"name\":\"f\",\"technique\":\"filter\",\"isEject\":false,\"condition\":{\"logitype\":\"single\",\"left\":\"b\","
                + "\"left_value_type\":\"date\",\"left_date_format\":\"yyyy-MM-dd\",\"op\":\"gt\",\"right\":\"2024-01-10 00:00:00\","
                + "\"right_value_type\":\"datetime\",\"right_date_format\":\"yyyy-MM-dd HH:mm:ss\",\"type\":\"constant\"}}]}";
        assertEquals(JSON.toJSON(rows(2, "2024-01-15")), trans(rows(1, "2024-01-05", 2, "2024-01-15"), rule));
    }

    /** Filter of a date-time column against a compact date given in the column's compact date-time format: the date counts from its midnight. */
    @Test
    void filterCompactDateTimeAgainstCompactDate() throws Exception {
        String rule = "{\"step\":[{\"name\":\"f\",\"technique\":\"filter\",\"isEject\":false,\"condition\":{\"logitype\":\"single\",\"left\":\"b\","
                + "\"left_value_type\":\"datetime\",\"left_date_format\":\"yyyyMMddHHmmss\",\"op\":\"gt\",\"right\":\"20240110\","
                + "\"right_value_type\":\"date\",\"right_date_format\":\"yyyyMMddHHmmss\",\"type\":\"constant\"}}]}";
        assertEquals(JSON.toJSON(rows(2, "20240115103000")), trans(rows(1, "20240105103000", 2, "20240115103000"), rule));
    }

    /** in and nin on a group sum (a decimal): whole numbers and number texts in the list hold the sum 4 by value. */
    @Test
    void inMatchesNumbersByValue() throws Exception {
        String rule = "{\"step\":[{\"name\":\"g\",\"technique\":\"group\",\"condition\":{\"fields\":[\"b\"],\"statistics\":[{\"statisticalMethod\":\"sum\","
                + "\"statisticalFields\":[\"a\"],\"newField\":\"total\"}]}},{\"name\":\"f\",\"technique\":\"filter\",\"isEject\":false,\"condition\":"
                + "{\"logitype\":\"single\",\"left\":\"total\",\"op\":\"%s\",\"right\":\"%s\",\"right_value_type\":\"collection\",\"type\":\"constant\"}}],"
                + "\"order\":[{\"from\":\"g\",\"to\":\"f\"}]}";
        List<Map<String, Object>> data = rows(1, "x", 2, "y", 3, "x");
        assertEquals(2, ((List<?>) trans(data, String.format(rule, "in", "[4,5]"))).size());
        assertEquals(1, ((List<?>) trans(data, String.format(rule, "nin", "[\\\"4\\\",\\\"5\\\"]"))).size());
    }

    /** Number range: the first rule a row's value falls in gives the new field, a later rule it misses leaves it; a row no rule
     * takes gets the default, here its column b. */
    @Test
    void numberRangeKeepsTheMatchingRule() throws Exception {
        String rule = "{\"step\":[{\"name\":\"n\",\"technique\":\"numberRange\",\"column\":\"a\",\"newField\":\"level\",\"defaultValue\":\"b\","
                + "\"defaultValueType\":\"column\",\"rule\":[{\"decision\":\"closeRange\",\"lower\":\"1\",\"upper\":\"10\",\"value\":\"low\"},"
                + "{\"decision\":\"closeRange\",\"lower\":\"11\",\"upper\":\"20\",\"value\":\"high\"}]}]}";
        assertEquals(JSON.parseArray("[{\"a\":5,\"b\":\"x\",\"level\":\"low\"},{\"a\":15,\"b\":\"y\",\"level\":\"high\"},{\"a\":25,\"b\":\"z\",\"level\":\"z\"}]"),
                trans(rows(5, "x", 15, "y", 25, "z"), rule));
    }

    /** An execution naming no action is refused before ThemeMap is asked. */
    @Test
    void executionWithoutActionIsRefused() throws Exception {
        assertEquals("P.EE.100.0001", call("/restful/service/ExecutionEngine/execute", Map.of("url", "", "tenantId", "eeT", "requestParam", Map.of()))
                .getString("errorCode"));
    }

    /** ESP: knowledgegraph's ESP action names its service; the product system behind ESP answers the read of what it keeps. */
    @Test
    void executesEspAction() throws Exception {
        String tenant = "eeE" + RUN, api = RUN + ".item.get";
        String espToken = JSON.parseObject(send("http://localhost:9999/api/iam/v2/identity/login", null,
                Map.of("tenantId", tenant, "userId", "eeU", "passwordHash", "h", "identityType", "token"))).getString("token");
        send("http://localhost:9999/restful/standard/mdc/TenantProductOperationList/Update", null, Map.of("tenant_id", tenant, "prod_name", "E10", "uid", "e10-" + tenant));
        send("http://localhost:9999/restful/standard/mdc/StdApiMetadata/Update", null, Map.of("api_data", List.of(
                Map.of("api_name", RUN + ".item.create", "tenant_id", tenant, "provider", "E10"), Map.of("api_name", api, "tenant_id", tenant, "provider", "E10"))));
        send(base + "/restful/standard/ExecutionEngine/test/espAction", espToken, Map.of("tenantId", tenant, "serviceName", RUN + ".item.create",
                "productName", "E10", "parameter", Map.of("item_data", List.of(Map.of("item_no", "A1", "qty", 3)))));
        String actionId = action("EspAction", "esp", "serviceName:$e, request_parameters:'[{\"data_name\":\"item_no\",\"data_type\":\"string\"}]'", api);
        JSONObject res = JSON.parseObject(send(base + "/restful/service/ExecutionEngine/execute", espToken,
                Map.of("url", actionId, "tenantId", tenant, "requestParam", Map.of("item_no", "A1"))));
        assertEquals(3, res.getJSONObject("response").getJSONArray("item_data").getJSONObject(0).getIntValue("qty"), res.toJSONString());
    }

    /** knowledgegraph's BMD action's model query runs on the rows of the model's table (dcp database), one group a page. */
    @Test
    void queriesBmdModel() throws Exception {
        String t = "ee_j3_" + RUN;
        dcp("CREATE OR REPLACE TABLE " + t + " (item_no VARCHAR(10), qty INT, so_date DATE)");
        try {
            dcp("INSERT INTO " + t + " VALUES ('A1', 2, '2024-01-15'), ('A1', 3, '2024-02-10'), ('A1', 4, '2024-03-01'), ('B2', 5, '2024-02-20')");
            String schema = ("{\"modelCode\":\"TBL\",\"showFieldsMapping\":{\"TBL__item_no\":\"item\",\"TBL__qty\":\"qty\"},"
                    + "\"dimensions\":[{\"field\":\"TBL__item_no\",\"dataType\":0}],\"measures\":[{\"field\":\"TBL__qty\","
                    + "\"aggregator\":{\"function\":\"sum\"}}],\"filter\":{\"logical\":\"and\",\"children\":[{\"leftValue\":\"TBL__so_date\","
                    + "\"operator\":\"gte\",\"rightValue\":\"from\",\"rightType\":\"param\"}]},\"params\":[{\"field\":\"from\",\"source\":\"from\"}],"
                    + "\"page\":{\"pageNo\":1,\"pageSize\":1}}").replace("TBL", t);
            String actionId = action("BmdGeneralAction", "bmd", "querySchema:$e, request_parameters:'[{\"data_name\":\"from\",\"data_type\":\"string\"}]'", schema);
            Map<String, Object> body = Map.of("url", actionId, "token", token, "requestParam", Map.of("from", "2024-02-01"),
                    "extendParamMap", Map.of("dataSource", "bmd"), "dataDescription", Map.of("dataItems", List.of()));
            JSONObject res = call("/restful/service/ExecutionEngine/execute", body);
            assertEquals(JSON.parseArray("[{\"item\":\"A1\",\"qty\":7},{\"item\":\"B2\",\"qty\":5}]"), res.get("response"), res.toJSONString());
            dcp("DROP TABLE " + t);
            assertEquals("P.EE.100.0015", call("/restful/service/ExecutionEngine/execute", body).getString("errorCode"));
        } finally {
            dcp("DROP TABLE IF EXISTS " + t);
        }
    }

    /** With dataset permissions: the permitted items are ANDed with the action's own filter, which is kept. */
    @Test
    void keepsOwnFilterUnderDatasetPermissions() throws Exception {
        String t = bmdTable("dp");
        String actionId = action("BmdGeneralAction", "bmd", "querySchema:$e", ("{\"modelCode\":\"TBL\",\"showFieldsMapping\":{\"TBL__item_no\":\"item\","
                + "\"TBL__qty\":\"qty\"},\"dimensions\":[{\"field\":\"TBL__item_no\",\"dataType\":0}],\"measures\":[{\"field\":\"TBL__qty\",\"aggregator\":"
                + "{\"function\":\"sum\"}}],\"filter\":{\"logical\":\"and\",\"children\":[{\"leftValue\":\"TBL__qty\",\"operator\":\"gte\",\"rightValue\":\"3\","
                + "\"rightType\":\"const\"}]},\"params\":[]}").replace("TBL", t));
        JSONObject res = call("/restful/service/ExecutionEngine/execute", Map.of("url", actionId, "token", token, "requestParam", Map.of(),
                "extendParamMap", Map.of("dataSource", "bmd"), "dataDescription", JSON.parseObject("{\"dataItems\":[],\"dataset\":true,\"productLineRows\":"
                        + "[{\"filterType\":\"or\",\"filterValue\":[{\"filterType\":\"eq\",\"filterField\":\"item\",\"filterValue\":\"A1\"},"
                        + "{\"filterType\":\"eq\",\"filterField\":\"item\",\"filterValue\":\"B2\"}]}]}")));
        assertEquals(JSON.parseArray("[{\"item\":\"B2\",\"qty\":5}]"), res.get("response"), res.toJSONString());
    }

    /** knowledgegraph's SQL action: its $(item) and its page are filled in, and DCP answers the rows of the request's item. */
    @Test
    void executesSqlAction() throws Exception {
        String t = bmdTable("sql");
        try {
            String actionId = action("SQLAction", "sql", "querySchema:$e, request_parameters:'[{\"data_name\":\"item\",\"data_type\":\"string\"}]'",
                    ("{\"selectSql\":\"SELECT item_no AS item, qty FROM TBL WHERE item_no = '$(item)' ORDER BY qty\","
                    + "\"totalSql\":\"SELECT COUNT(*) FROM TBL WHERE item_no = '$(item)'\",\"params\":[{\"data_name\":\"item\"}]}").replace("TBL", t));
            JSONObject res = call("/restful/service/ExecutionEngine/execute", Map.of("url", actionId, "token", token, "requestParam", Map.of("item", "A1"),
                    "extendParamMap", Map.of(), "dataDescription", Map.of("dataItems", List.of())));
            assertEquals(JSON.parseArray("[{\"item\":\"A1\",\"qty\":2}]"), res.get("response"), res.toJSONString());
        } finally {
            dcp("DROP TABLE IF EXISTS " + t);
        }
    }

    /** a table of the dcp database, which the BMD stand-in reads, with two rows of items and quantities; answers its name */
    private static String bmdTable(String name) throws Exception {
        String t = "ee_" + name + "_" + RUN;
        dcp("CREATE OR REPLACE TABLE " + t + " (item_no VARCHAR(10), qty INT)");
        dcp("INSERT INTO " + t + " VALUES ('A1', 2), ('B2', 5)");
        return t;
    }

    private static void dcp(String statement) throws Exception {
        try (Connection db = DriverManager.getConnection("jdbc:mariadb://localhost:3306/dcp?createDatabaseIfNotExist=true", "athena", "athena");
             Statement st = db.createStatement()) {
            st.execute(statement);
        }
    }

    /** a BMD action of knowledgegraph listing the items and their quantities (a measure) of the table; answers its id */
    private static String bmdAction(String table) {
        return action("BmdGeneralAction", "bmd", "actionName:'明细', productLine:'ERP', querySchema:$e", ("{\"modelCode\":\"TBL\","
                + "\"showFieldsMapping\":{\"TBL__item_no\":\"item\",\"TBL__qty\":\"qty\"},\"dimensions\":[{\"field\":\"TBL__item_no\",\"dataType\":0}],"
                + "\"measures\":[{\"field\":\"TBL__qty\",\"aggregator\":{\"function\":\"sum\"}}],\"params\":[]}").replace("TBL", table));
    }

    /** Metric query: the metric's BMD action runs on the data source the request header names and answers the rows its dynamic filter takes (no data description sent). */
    @Test
    void queriesMetric() throws Exception {
        String t = bmdTable("qm");
        JSONObject res = call("/restful/service/ExecutionEngine/execute/QueryMetric", Map.of("url", bmdAction(t), "tenantId", "eeT",
                "requestHeader", Map.of("dataSource", "bmd", "userId", "eeU"), "dynamicFilter", JSON.parseObject("{\"left\":{\"contentType\":\"field\","
                        + "\"content\":\"qty\"},\"operator\":\"gte\",\"right\":[{\"dataObject\":{\"contentType\":\"const\",\"content\":\"3\"}}]}")));
        assertEquals(JSON.parseArray("[{\"item\":\"B2\",\"qty\":5}]"),
                res.getJSONObject("response").get("data"), res.toJSONString());
    }

    /** Export: the metric (a report scene of the tenant's app at knowledgegraph) is counted and its BMD action's rows exported, those its condition takes. */
    @Test
    void exportsMetric() throws Exception {
        String t = bmdTable("ex"), metric = "metric_" + RUN, app = "eeApp" + RUN;
        try (Driver driver = GraphDatabase.driver("bolt://localhost:7687", AuthTokens.basic("neo4j", "neo4j"))) {
            driver.session().run("CREATE (:ReportScene {code:$m, appCode:$app, status:'1', version:'2.0', actionId:$a})",
                    Map.of("m", metric, "app", app, "a", bmdAction(t))).consume();
        }
        Map<String, String> expected = Map.of("", "[{\"item\":\"A1\",\"qty\":2},{\"item\":\"B2\",\"qty\":5}]",
                "item eq A1", "[{\"item\":\"A1\",\"qty\":2}]", "qty gte 3", "[{\"item\":\"B2\",\"qty\":5}]");
        try (MongoClient mongo = MongoClients.create("mongodb://localhost:27017")) {
            Document relation = new Document(Map.of("tenantId", "eeT", "appCode", app));
            mongo.getDatabase("knowledgegraphSystem").getCollection("tenantAppRelation").insertOne(relation);
            try {
                for (Map.Entry<String, String> condition : expected.entrySet()) {
                    Object[] c = condition.getKey().split(" ");
                    JSONObject res = call("/restful/service/ExecutionEngine/execute/Export", Map.of("url", "", "requestBodyParams",
                            List.of(Map.of("metricId", metric, "metricCondition", c.length < 3 ? new JSONObject() : JSON.parseObject(String.format(
                                    "{\"filter\":{\"left\":{\"contentType\":\"field\",\"content\":\"%s\"},\"operator\":\"%s\","
                                    + "\"right\":[{\"dataObject\":{\"contentType\":\"const\",\"content\":\"%s\"}}]}}", c)))),
                            "requestParams", Map.of("tenantId", "eeT", "userId", "eeU", "datasource", "bmd"), "extendParamMap", Map.of()));
                    JSONObject export = res.getJSONArray("response").getJSONObject(0);
                    assertEquals("明细", export.getString("actionName"), res.toJSONString());
                    assertEquals(JSON.parseArray(condition.getValue()), export.get("data"), condition.getKey());
                }
            } finally {
                mongo.getDatabase("knowledgegraphSystem").getCollection("tenantAppRelation").deleteOne(relation);
            }
        }
    }

    /** Service composer: the action starts the composition published to scdispatcher for the tenant and answers the instance's wid and rid. */
    @Test
    void startsServiceComposer() throws Exception {
        String composition = "sc_" + RUN;
        send("http://localhost:9999/restful/standard/scdispatcher/template/publish", token, Map.of("dsl", Map.of("id", composition)));
        JSONObject res = call("/restful/service/ExecutionEngine/execute", Map.of("url", action("StartServiceComposerAction", "sc",
                "serviceComposerId:$e, asyncComplete:true", composition), "tenantId", "eeT", "requestParam", Map.of()));
        assertTrue(res.getJSONObject("response").getString("wid").length() > 0 && res.getJSONObject("response").getString("rid").length() > 0, res.toJSONString());
    }

    /** Service composer: a composition not published to the tenant fails the action, and only the published one's start is announced as a success on MQ
     * (the exchange, which the engine does not declare, declared here). */
    @Test
    void unpublishedServiceComposerIsNoSuccess() throws Exception {
        String published = "sc_" + RUN + "_p", unpublished = action("StartServiceComposerAction", "sc", "serviceComposerId:$e", "sc_" + RUN + "_u");
        send("http://localhost:9999/restful/standard/scdispatcher/template/publish", token, Map.of("dsl", Map.of("id", published)));
        try (com.rabbitmq.client.Connection mq = new com.rabbitmq.client.ConnectionFactory().newConnection(); com.rabbitmq.client.Channel channel = mq.createChannel()) {
            channel.exchangeDeclare("ExecutionEngine", "topic", false, true, null);
            String queue = channel.queueDeclare().getQueue();
            channel.queueBind(queue, "ExecutionEngine", "ExecutionEngine.success");
            assertEquals("P.EE.100.0015", call("/restful/service/ExecutionEngine/execute", Map.of("url", unpublished, "tenantId", "eeT", "requestParam", Map.of()))
                    .getString("errorCode"));
            call("/restful/service/ExecutionEngine/execute", Map.of("url", action("StartServiceComposerAction", "sc", "serviceComposerId:$e", published),
                    "tenantId", "eeT", "requestParam", Map.of()));
            com.rabbitmq.client.GetResponse first = null;
            for (int i = 0; i < 50 && first == null; i++, Thread.sleep(100)) {
                first = channel.basicGet(queue, true);
            }
            assertTrue(first != null && new String(first.getBody()).contains(published), first == null ? "none" : new String(first.getBody()));
        }
    }

    /** A solution step (run in-process: no HTTP path of the engine serves it) on an earlier step's rows: a grouping node of its filter, and of its
     * having after a group by, holds only a logic and nested conditions, and those conditions take the rows. */
    @Test
    void solutionStepAppliesGroupedConditions() {
        String group = "{\"logic\":\"and\",\"children\":[{\"logic\":\"or\",\"children\":[%s,%s]}]}", eq = "{\"left\":{\"contentType\":\"field\","
                + "\"content\":\"b\",\"dataType\":\"string\"},\"operator\":\"eq\",\"right\":[{\"dataObject\":{\"contentType\":\"const\",\"content\":\"%s\","
                + "\"dataType\":\"string\"}}]}";
        String condition = String.format(group, String.format(eq, "x"), String.format(eq, "z"));
        String step = "{\"alias\":\"t\",\"datasetObject\":{\"alias\":\"t\",\"datasetType\":\"step\",\"step\":\"src\"},\"computeList\":{},%s}";
        String select = "\"select\":[{\"dataObject\":{\"contentType\":\"field\",\"content\":\"a\"}},{\"dataObject\":{\"contentType\":\"field\",\"content\":\"b\"}}]";
        Map<String, String> expected = Map.of(select + ",\"filter\":" + condition, "[{\"a\":1,\"b\":\"x\"},{\"a\":3,\"b\":\"z\"}]",
                "\"select\":[{\"dataObject\":{\"contentType\":\"field\",\"content\":\"b\"}}],\"groupby\":[{\"contentType\":\"field\",\"content\":\"b\"}],"
                        + "\"having\":" + condition, "[{\"b\":\"x\"},{\"b\":\"z\"}]");
        SolutionStepContext context = new SolutionStepContext();
        context.setTenantId("eeT");
        context.setToken(token);
        context.setEocMap(new java.util.HashMap<>());
        for (Map.Entry<String, String> parts : expected.entrySet()) {
            SolutionStepExecutionFacade.setTransDataMap(new java.util.HashMap<>(Map.of("src", rows(1, "x", 2, "y", 3, "z"))));
            try {
                ContextUtils.getBean(SolutionStepManager.class).executeSolutionStep(JSON.parseObject(String.format(step, parts.getKey()), SolutionStep.class), 0, context);
                assertEquals(JSON.parseArray(parts.getValue()), JSON.toJSON(SolutionStepExecutionFacade.getTransDataMap().get("t")), parts.getKey());
            } finally {
                SolutionStepExecutionFacade.releaseTransDataMap();
            }
        }
    }

    /** The module's load hook pointed the smart data SDK at BMD/DCP and the trans SDK at ThemeMap. */
    @Test
    void startupHookConfiguresSdks() {
        assertEquals("http://localhost:9999", DatasourceUrl.getBmdUrl());
        assertEquals("http://localhost:9999", DatasourceUrl.getDcpUrl());
        assertEquals(kg.domain + "/restful", ConfigConstant.KM_DOMAIN_URL);
    }

    /** The ESP action test reaches ESP; the stand-in connects no product system, so the call reports the ESP failure. */
    @Test
    void espActionReachesEsp() throws Exception {
        JSONObject res = call("/restful/standard/ExecutionEngine/test/espAction",
                Map.of("tenantId", "eeT", "serviceName", "item.get", "productName", "E10", "parameter", Map.of("item_no", "A1")));
        assertEquals("P.EE.500.0003", res.getString("errorCode"));
        assertNull(res.get("response"));
    }

    /** With a product system: registered at MDC with its APIs, the product system behind ESP keeps what is created and answers the reads. */
    @Test
    void espActionIsCarriedOutByTheProductSystem() throws Exception {
        send("http://localhost:9999/restful/standard/mdc/TenantProductOperationList/Update", null, Map.of("tenant_id", "eeP", "prod_name", "E10", "uid", "e10-eeP"));
        send("http://localhost:9999/restful/standard/mdc/StdApiMetadata/Update", null, Map.of("api_data", List.of(
                Map.of("api_name", "ee.item.create", "tenant_id", "eeP", "provider", "E10"), Map.of("api_name", "ee.item.get", "tenant_id", "eeP", "provider", "E10"))));
        call("/restful/standard/ExecutionEngine/test/espAction", Map.of("tenantId", "eeP", "serviceName", "ee.item.create", "productName", "E10",
                "parameter", Map.of("item_data", List.of(Map.of("item_no", "A1", "qty", 3), Map.of("item_no", "A2", "qty", 4)))));
        JSONObject res = call("/restful/standard/ExecutionEngine/test/espAction",
                Map.of("tenantId", "eeP", "serviceName", "ee.item.get", "productName", "E10", "parameter", Map.of("item_no", "A1")));
        assertTrue(res.toJSONString().contains("\"qty\":3") && !res.toJSONString().contains("A2"), res.toJSONString());
    }
}

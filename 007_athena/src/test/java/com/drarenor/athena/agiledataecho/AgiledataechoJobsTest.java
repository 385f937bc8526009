/*
 * Exercises the agile-data echo program end to end: HTTP tests sign in to the login service on
 * port 9999 for a token, send it in a header to this program on its random port, and read results
 * back through the same endpoints or straight from the autowired mapper and service. The chart
 * tests skip HTTP and hand ChartBuildBase and AgileReportRuleService a ThemeMapReport from
 * barReport, a bar chart over two fixed rows. Tests make their user id or message id unique with
 * System.nanoTime, so records of earlier runs against the same backends are not read back.
 */
package com.drarenor.athena.agiledataecho;

import com.drarenor.athena.agiledataecho.dao.EchoInformationMapper;
import com.drarenor.athena.agiledataecho.domain.EchoInformation;
import com.drarenor.athena.agiledataecho.mongodb.domain.EchoInfoMongoData;
import com.drarenor.athena.agiledataecho.mongodb.domain.MetricCheckMongoData;
import com.drarenor.athena.agiledataecho.service.EchoInformationService;
import com.drarenor.athena.show.domain.ActionParameterMapping;
import com.drarenor.athena.show.domain.BuildContext;
import com.drarenor.athena.show.domain.agileDataDTO.AgileReportECharts;
import com.drarenor.athena.show.domain.agileDataDTO.AgileReportRuleDTO;
import com.drarenor.athena.show.domain.agileDataDTO.AgileReportRuleInfoDTO;
import com.drarenor.athena.show.domain.showDefine.ThemeMapReport;
import com.drarenor.athena.show.metadata.ApiMetadata;
import com.drarenor.athena.show.metadata.MetadataField;
import com.drarenor.athena.show.service.AgileReportRuleService;
import com.drarenor.athena.show.service.ChartBuildBase;

import drarenor.chartsdk.beans.sdk.chart.ChartBase;
import drarenor.chartsdk.beans.sdk.chart.Option;
import drarenor.chartsdk.beans.sdk.chart.Value;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** The program tested through its own wiring, against the backends of stubs/backends.sh. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AgiledataechoJobsTest {

    /**
     * TestRestTemplate is bound to the random port of the started server, so relative paths such
     * as /api/... reach this program.
     */
    @Autowired
    private TestRestTemplate http;
    /**
     * Used to read back, by message id, the log rows that the exception submit endpoint wrote,
     * without going through HTTP.
     */
    @Autowired
    private EchoInformationMapper echoInformationMapper;
    /**
     * Reads the Mongo echo and metric-check records by message id for the assertions.
     */
    @Autowired
    private EchoInformationService echoInformationService;
    /**
     * Called directly by the chart tests, with no HTTP request and no signed-in user.
     */
    @Autowired
    private ChartBuildBase chartBuildBase;
    @Autowired
    private AgileReportRuleService agileReportRuleService;

    /**
     * Signs into the default tenant echo-t1; the two-argument form lets a test sign the same user
     * into another tenant.
     */
    private static HttpHeaders signIn(String userId) {
        return signIn(userId, "echo-t1");
    }

    private static HttpHeaders signIn(String userId, String tenantId) {
        Map<String, Object> body = new HashMap<>();
        body.put("tenantId", tenantId);
        body.put("userId", userId);
        body.put("passwordHash", "echo-test");
        // A plain RestTemplate, not the test one, because the login service runs as a separate
        // server on port 9999; the token field of its JSON reply is the session token.
        Map<?, ?> res = new RestTemplate().postForObject("http://localhost:9999/api/iam/v2/identity/login", body, Map.class);
        HttpHeaders headers = new HttpHeaders();
        // Only the digi-middleware-auth-user header is set; the adt-style tests copy this value
        // into a header named token instead.
        headers.set("digi-middleware-auth-user", (String) res.get("token"));
        return headers;
    }

    private Object post(String path, Object body, HttpHeaders headers) {
        // Unwraps the response field of the JSON envelope, so callers compare only the payload;
        // the HTTP status is not checked.
        return http.postForObject(path, new HttpEntity<>(body, headers), Map.class).get("response");
    }

    /**
     * Builds a metadata field; description is what the chart uses as a display name, null for the
     * wrapper field.
     */
    private static MetadataField field(String name, String dataType, String description) {
        MetadataField field = new MetadataField();
        field.setName(name);
        field.setDataType(dataType);
        field.setDescription(description);
        return field;
    }

    /**
     * A data define naming only the field it applies to, used both for the point axis and for each
     * value series.
     */
    private static AgileReportECharts.EChartsDataDefine define(String applyToField) {
        AgileReportECharts.EChartsDataDefine define = new AgileReportECharts.EChartsDataDefine();
        define.setApplyToField(applyToField);
        return define;
    }

    /** A bar chart of the given values by Area over the API's data (Area, Sales, Profit), two rows. */
    private static ThemeMapReport barReport(String... values) {
        // The three columns sit under one object field named data, the same name given below as
        // actionId and dataSource.
        ApiMetadata metadata = new ApiMetadata();
        MetadataField data = field("data", "object", null);
        // The Chinese descriptions of Sales and Profit are the series names the option part of
        // marksOnlyTheAlertShowRulesField writes into its series.
        data.setSubFields(Arrays.asList(field("Area", "string", "区域"), field("Sales", "numeric", "销售额"), field("Profit", "numeric", "利润")));
        metadata.setResponseFields(Collections.singletonList(data));
        AgileReportECharts.EChartsData chartData = new AgileReportECharts.EChartsData();
        // Area is the single point field; every name passed in becomes one value series, whether
        // or not the metadata has it.
        chartData.setPoints(Collections.singletonList(define("Area")));
        // Each value name goes through define, so barReport("Sales", "Cost") asks for two series,
        // one of them unknown to the metadata.
        chartData.setValues(Arrays.stream(values).map(AgiledataechoJobsTest::define).collect(Collectors.toList()));
        AgileReportECharts eCharts = new AgileReportECharts();
        eCharts.setChartType("bar");
        eCharts.setData(Collections.singletonList(chartData));
        ThemeMapReport report = new ThemeMapReport();
        report.setActionId("data");
        report.setDataSource("data");
        report.setApiMetadata(metadata);
        report.setECharts(eCharts);
        // Row A has Sales 10 and Profit 30, row B Sales 20 and Profit 40; the maps and the list
        // are copied into HashMap and ArrayList so they can be changed, unlike Map.of results.
        report.setPageData(new ArrayList<>(Arrays.asList(new HashMap<>(Map.of("Area", "A", "Sales", 10, "Profit", 30)),
                new HashMap<>(Map.of("Area", "B", "Sales", 20, "Profit", 40)))));
        return report;
    }

    private static BuildContext chartContext(ThemeMapReport report) {
        // Only the report is put in the context; nothing else is set for the builders.
        BuildContext context = new BuildContext();
        context.setThemeMapReport(report);
        return context;
    }

    /** A submitted choice is read back; deleting one item keeps the others, deleting with no items forgets the choice. */
    @Test
    void remembersSceneChoices() {
        // A fresh user per run, so no choice stored by an earlier run is read back.
        HttpHeaders user = signIn("echo-u1-" + System.nanoTime());
        Map<String, Object> choice = new HashMap<>();
        choice.put("sceneCode", "s1");
        choice.put("actionId", "a1");
        choice.put("type", "object");
        choice.put("selectInfo", Arrays.asList("x", "y"));
        String base = "/api/ai/agile/user/userDefine/";
        // The same map is posted to submit, get and delete, with only selectInfo changed between
        // steps.
        assertEquals(true, post(base + "submitUserSelectInfo", choice, user));
        assertEquals(Arrays.asList("x", "y"), post(base + "getUserSelectInfo", choice, user));
        choice.put("selectInfo", Collections.singletonList("x"));
        // Deleting with selectInfo [x] removes only x from the stored [x, y], leaving [y].
        assertEquals(true, post(base + "deleteUserSelectInfo", choice, user));
        assertEquals(Collections.singletonList("y"), post(base + "getUserSelectInfo", choice, user));
        choice.put("selectInfo", null);
        // With selectInfo null the whole choice goes, so get answers an empty list and a further
        // delete reports false because nothing is left to remove.
        assertEquals(true, post(base + "deleteUserSelectInfo", choice, user));
        assertEquals(Collections.emptyList(), post(base + "getUserSelectInfo", choice, user));
        assertEquals(false, post(base + "deleteUserSelectInfo", choice, user));
    }

    /** A user has no habits until the first save; the next save changes the same record. */
    @Test
    void savesUserHabits() {
        // A fresh user per run, so no habit saved earlier exists before the first save.
        HttpHeaders user = signIn("echo-u2-" + System.nanoTime());
        String get = "/api/ai/agile/echo/habit/user/get";
        // The HttpEntity carries only headers, as a GET has no body; before any save the
        // envelope's response is null.
        assertNull(http.exchange(get, HttpMethod.GET, new HttpEntity<>(user), Map.class).getBody().get("response"));
        // Any map is accepted as the habit; probe is a marker to be read back.
        assertEquals(true, post("/api/ai/agile/echo/habit/user/save", Collections.singletonMap("probe", true), user));
        Map<?, ?> habit = (Map<?, ?>) http.exchange(get, HttpMethod.GET, new HttpEntity<>(user), Map.class).getBody().get("response");
        assertEquals(true, habit.get("probe"));
        assertEquals(true, post("/api/ai/agile/echo/habit/user/save", Collections.singletonMap("probe", false), user));
        Map<?, ?> changed = (Map<?, ?>) http.exchange(get, HttpMethod.GET, new HttpEntity<>(user), Map.class).getBody().get("response");
        assertEquals(false, changed.get("probe"));
        // Both reads carry the same id, so the second save changed the existing record instead of
        // adding one.
        assertEquals(habit.get("id"), changed.get("id"));
        // A header value the login service never issued is answered with 401, so the endpoint
        // checks the token rather than only reading it.
        HttpHeaders forged = new HttpHeaders();
        forged.set("digi-middleware-auth-user", "not-issued");
        assertEquals(HttpStatus.UNAUTHORIZED, http.exchange(get, HttpMethod.GET, new HttpEntity<>(forged), Map.class).getStatusCode());
    }

    /** adt's echo reports (its token and Routerkey headers) land in the MySQL log, the Mongo log and the metric check log. */
    @Test
    void keepsAdtEchoReports() {
        // This caller sends its token in a header named token and the tenant in Routerkey, not in
        // digi-middleware-auth-user.
        HttpHeaders adt = new HttpHeaders();
        adt.set("token", signIn("echo-u5").getFirst("digi-middleware-auth-user"));
        adt.set("Routerkey", "echo-t1");
        // A nanoTime message id keeps this run's log rows apart from earlier ones with the same
        // user.
        long messageId = System.nanoTime();
        Map<String, Object> report = new HashMap<>();
        report.put("appCode", "adt");
        report.put("appName", "敏捷数据入口");
        report.put("messageId", messageId);
        report.put("description", "数据截取");
        report.put("content", "本月销售额");
        report.put("createTime", System.currentTimeMillis());
        report.put("stepFilterAnalysis", Collections.emptyList());
        String base = "/api/ai/agile/echo/exception/";
        // The envelope's status field, not the HTTP status, is compared with 200.
        assertEquals(200, http.postForObject(base + "submit", new HttpEntity<>(report, adt), Map.class).get("status"));
        List<EchoInformation> logged = echoInformationMapper.getExceptionInfoByMessageId(String.valueOf(messageId));
        // Only the first logged row is checked; its complexDescription is the converted form
        // asserted here, not the submitted description text.
        assertEquals("資料擷取", logged.get(0).getComplexDescription());

        // selectMultiple is added only for the Mongo submit, and read back as a list of maps keyed
        // by sceneCode.
        report.put("selectMultiple", Collections.singletonList(Collections.singletonMap("sceneCode", "s1")));
        assertEquals(200, http.postForObject(base + "mongo/submit", new HttpEntity<>(report, adt), Map.class).get("status"));
        List<EchoInfoMongoData> kept = echoInformationService.getMongoDbEchoInfoByMessageId(String.valueOf(messageId), null);
        assertEquals("s1", kept.get(0).getSelectMultiple().get(0).get("sceneCode"));

        // A separate debug payload with the same messageId: metricRunningList names one run by
        // uuid u-1, and metricRunningDetail keys that run's actions by the same uuid.
        Map<String, Object> debug = new HashMap<>();
        debug.put("messageId", messageId);
        debug.put("appCode", "app1");
        debug.put("appName", "销售分析");
        debug.put("userLang", "zh_CN");
        debug.put("metricRunningList", Collections.singletonList(Collections.singletonMap("uuid", "u-1")));
        debug.put("metricRunningDetail", Collections.singletonMap("u-1", Collections.singletonList(
                Map.of("actionName", "取数", "actionId", "a1", "query", Collections.singletonList("select 1")))));
        assertEquals(200, http.postForObject(base + "mongo/metric/check", new HttpEntity<>(debug, adt), Map.class).get("status"));
        MetricCheckMongoData check = echoInformationService.getMongoDbMetricInfoByMessageId(String.valueOf(messageId), null).get(0);
        // The stored check is laid out as three tabs; in the third tab's first area, selectValue
        // maps u-1 to entries whose title is the actionName followed by the actionId in brackets,
        // here 取数 (a1).
        assertEquals(3, check.getTabs().size());
        assertEquals("取数 (a1)", ((List<Map<?, ?>>) check.getTabs().get(2).getAreas().get(0).getSelectValue().get("u-1")).get(0).get("title"));
    }

    /** adt's PPT file, AI board and auto-data report records: an update sets only what it names and merges questions by questionId; another tenant sees none. */
    @Test
    void keepsAdtFilesBoardsAndReports() {
        HttpHeaders adt = new HttpHeaders();
        // The token is issued for tenant echo-t1 and sent in the token header, as the adt
        // endpoints read it.
        adt.set("token", signIn("echo-u5r").getFirst("digi-middleware-auth-user"));
        long messageId = System.nanoTime();
        Map<String, Object> file = new HashMap<>();
        file.put("messageId", messageId);
        file.put("messageTopic", "sales");
        // Two questions, 1 and 2, each with its text, are stored with the file.
        file.put("questionInfo", Arrays.asList(Map.of("questionId", 1, "question", "sales by area"), Map.of("questionId", 2, "question", "sales by month")));
        assertEquals(true, post("/api/ai/v1/file/addAgileDataFile", file, adt));
        Map<String, Object> analyzed = new HashMap<>();
        analyzed.put("questionId", 1);
        analyzed.put("analyzeStatus", 1);
        // question and messageTopic are sent as null; the read-back shows nulls in an update do
        // not clear stored values.
        analyzed.put("question", null);
        Map<String, Object> update = new HashMap<>();
        update.put("messageId", messageId);
        update.put("messageTopic", null);
        update.put("questionInfo", Collections.singletonList(analyzed));
        assertEquals(true, post("/api/ai/v1/file/updateAgileDataFile", update, adt));
        Map<?, ?> kept = (Map<?, ?>) post("/api/ai/v1/file/getAgileDataFile", Collections.singletonMap("messageId", messageId), adt);
        assertEquals("sales", kept.get("messageTopic"));
        // Question 1 gains analyzeStatus 1 and keeps its text; question 2, absent from the update,
        // stays as it was.
        assertEquals(Arrays.asList(Map.of("questionId", 1, "question", "sales by area", "analyzeStatus", 1), Map.of("questionId", 2, "question", "sales by month")),
                kept.get("questionInfo"));
        HttpHeaders other = new HttpHeaders();
        // The same user id signed into tenant echo-t2 neither reads nor updates the record, so
        // file records are kept per tenant.
        other.set("token", signIn("echo-u5r", "echo-t2").getFirst("digi-middleware-auth-user"));
        assertNull(post("/api/ai/v1/file/getAgileDataFile", Collections.singletonMap("messageId", messageId), other));
        assertEquals(false, post("/api/ai/v1/file/updateAgileDataFile", update, other));
        // After delete the record is gone for its own tenant as well.
        assertEquals(true, post("/api/ai/v1/file/deleteAgileDataFile", Collections.singletonMap("messageId", messageId), adt));
        assertNull(post("/api/ai/v1/file/getAgileDataFile", Collections.singletonMap("messageId", messageId), adt));

        // The board and report endpoints take the same messageId as the deleted file record,
        // without clashing with it.
        assertEquals(true, post("/api/ai/agile/echo/aiBoard/saveBoard", Map.of("messageId", messageId, "boardTitle", "board"), adt));
        assertEquals(true, post("/api/ai/agile/echo/aiBoard/updateBoard", Map.of("messageId", messageId, "messageStatus", 1), adt));
        Map<?, ?> board = (Map<?, ?>) post("/api/ai/agile/echo/aiBoard/getBoard", Map.of("messageId", messageId), adt);
        // The board keeps the boardTitle from the save after the update adds messageStatus 1.
        assertEquals(Arrays.asList("board", 1), Arrays.asList(board.get("boardTitle"), board.get("messageStatus")));
        assertEquals(true, post("/api/ai/agile/echo/autoData/saveReport", Map.of("messageId", messageId, "pdfUrl", "http://dmc/report.pdf"), adt));
        // The pdfUrl saved with the report is read back unchanged.
        assertEquals("http://dmc/report.pdf", ((Map<?, ?>) post("/api/ai/agile/echo/autoData/getReport", Map.of("messageId", messageId), adt)).get("pdfUrl"));
    }

    /** An update without messageId is false, as get and delete are; a question whose questionId comes as text merges into the stored number. */
    @Test
    void updatesWithoutMessageIdOrWithTextQuestionIds() {
        HttpHeaders adt = new HttpHeaders();
        adt.set("token", signIn("echo-i90").getFirst("digi-middleware-auth-user"));
        // A nanoTime message id keeps this board apart from boards of earlier runs.
        long messageId = System.nanoTime();
        assertEquals(true, post("/api/ai/agile/echo/aiBoard/saveBoard", Map.of("messageId", messageId, "questionInfo", List.of(Map.of("questionId", 2, "question", "q2"))), adt));
        // An update body with no messageId is answered false rather than with an error.
        assertEquals(false, post("/api/ai/agile/echo/aiBoard/updateBoard", Map.of("boardTitle", "board"), adt));
        // questionId comes as the text "2" while the saved one is the number 2; the two still
        // match.
        assertEquals(true, post("/api/ai/agile/echo/aiBoard/updateBoard", Map.of("messageId", messageId, "questionInfo", List.of(Map.of("questionId", "2", "analyzeStatus", 1))), adt));
        // The merged question keeps the text "2" from the update, with q2 from the save and
        // analyzeStatus 1.
        assertEquals(List.of(Map.of("questionId", "2", "question", "q2", "analyzeStatus", 1)),
                ((Map<?, ?>) post("/api/ai/agile/echo/aiBoard/getBoard", Map.of("messageId", messageId), adt)).get("questionInfo"));
    }

    /** A chart value naming a field the API metadata lacks is left out; the chart is built from the fields it has. */
    @Test
    void buildsChartWithoutFieldsAbsentFromMetadata() {
        // Sales and Cost are asked for; Cost is not in the metadata, so the first series lists
        // Sales alone.
        ChartBase chart = chartBuildBase.buildChartParams(chartContext(barReport("Sales", "Cost")));
        assertEquals(List.of("Sales"), chart.getChartBaseSeries().get(0).getValues().stream().map(Value::getName).collect(Collectors.toList()));
    }

    /** An alertShow rule for Sales > 15 marks Sales' second point only, not the Profit series beside it, in the chart model and in a built option. */
    @Test
    void marksOnlyTheAlertShowRulesField() {
        ThemeMapReport report = barReport("Sales", "Profit");
        // The threshold is a constant mapping of value 15, compared with the gt operation against
        // Sales.
        ActionParameterMapping fifteen = new ActionParameterMapping();
        fifteen.setType("constant");
        fifteen.setValue("15");
        AgileReportRuleInfoDTO salesAbove = new AgileReportRuleInfoDTO();
        salesAbove.setApplyToField("Sales");
        salesAbove.setOperation("gt");
        salesAbove.setRuleValue(fifteen);
        AgileReportRuleDTO alertShow = new AgileReportRuleDTO();
        alertShow.setType("alertShow");
        alertShow.setRules(Collections.singletonList(salesAbove));
        report.setAgileRule(Collections.singletonList(alertShow));

        // The chart model is built first; the rules are then applied to it in place.
        ChartBase chart = chartBuildBase.buildChartParams(chartContext(report));
        agileReportRuleService.buildChartDataRule(chart, report);
        List<Value> values = chart.getChartBaseSeries().get(0).getValues();
        // Row A has Sales 10 and row B Sales 20, so only B, at x index 1, is above 15 and Sales
        // gets that single mark point.
        assertEquals(List.of(1), values.get(0).getPointName().getPointValues().stream().map(point -> point.get("xAxis")).collect(Collectors.toList()));
        // Profit, 30 and 40, is above 15 in both rows, yet gets no mark, because the rule names
        // only Sales.
        assertNull(values.get(1).getPointName());

        Option option = new Option();
        // The series names are the descriptions given to Sales and Profit in barReport, and their
        // data are the same rows as text.
        option.setSeries(Arrays.asList(Map.of("type", "bar", "name", "销售额", "data", List.of("10", "20")),
                Map.of("type", "bar", "name", "利润", "data", List.of("30", "40"))));
        agileReportRuleService.buildChartDataRule(option, report.getPageData(), report);
        List<Map<String, Object>> series = (List<Map<String, Object>>) option.getSeries();
        // The mark goes into series 0's markPoint.data with xAxis 1.
        assertEquals(List.of(1), ((List<Map<String, Object>>) ((Map<?, ?>) series.get(0).get("markPoint")).get("data")).stream()
                .map(point -> point.get("xAxis")).collect(Collectors.toList()));
        // Series 1 gets no markPoint key at all.
        assertNull(series.get(1).get("markPoint"));
    }

    /** A chart report whose query gave no rows has no chart option. */
    @Test
    void buildsNoChartOptionWithoutRows() {
        ThemeMapReport empty = barReport("Sales");
        // Emptying pageData alone makes buildChart answer null; its first argument is left null
        // here.
        empty.setPageData(new ArrayList<>());
        assertNull(chartBuildBase.buildChart(null, chartContext(empty)));
    }
}

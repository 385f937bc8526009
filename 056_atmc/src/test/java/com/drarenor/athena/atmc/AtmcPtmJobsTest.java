package com.drarenor.athena.atmc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.knowledgegraph.KnowledgeGraphJar;
import com.drarenor.athena.knowledgegraph.ProgramJar;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.AnonymousQueue;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import static com.drarenor.athena.atmc.AtmcJobsTest.await;
import static com.drarenor.athena.atmc.AtmcJobsTest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * atmc jobs that reach the PTM engine through PtmServiceImpl: the program as started with its application.yml, the PTM
 * engine's stand-in at `ptm.uri` (stubs/platform), which holds the records a test registers there as the engine would
 * have them when it sends its messages; tokens from the IAM stand-in (port 9999), requests sent as AtmcJobsTest sends them.
 */
class AtmcPtmJobsTest {

    private static ConfigurableApplicationContext context;
    private static String base;
    private static String ptm;
    private static KnowledgeGraphJar kg;
    private static ProgramJar atdm;

    @BeforeAll
    static void start() throws Exception {
        kg = new KnowledgeGraphJar("knowledgegraph-ptm.log");
        atdm = new ProgramJar("045_atdm/target/atdm-1.0.0-SNAPSHOT.jar", "atdm-ptm.log", "--themeMap.uri=" + kg.base);
        int port = KnowledgeGraphJar.freePort();
        context = SpringApplication.run(TmcApplication.class, "--server.port=" + port, "--themeMap.uri=" + kg.base, "--atdm.uri=" + atdm.domain + "/");
        base = "http://localhost:" + port;
        ptm = context.getEnvironment().getProperty("ptm.uri");
        AtmcJobsTest.token = JSON.parseObject(send("http://localhost:9999/api/iam/v2/identity/login", "POST",
                JSON.toJSONString(Map.of("tenantId", "atmcT", "userId", "atmcU", "passwordHash", "h", "identityType", "token")))).getString("token");
    }

    @AfterAll
    static void stop() {
        context.close();
        kg.stop();
        atdm.stop();
    }

    /** J17: a PTM backlog message adds the to-do with the approval state of its work item's create type, read from PTM. */
    @Test
    void backlogMessageTakesWorkItemApprovalState() throws Exception {
        long id = System.nanoTime();
        register("workItem", Map.of("id", id, "createType", 1, "taskId", id));
        register("task", Map.of("id", id, "taskName", "t", "data", Map.of()));
        String message = "{\"type\":\"backlog\",\"operation\":\"ADD\",\"user\":{\"userId\":\"atmcU\",\"tenantId\":\"atmcT\",\"token\":\"" + AtmcJobsTest.token + "\"},"
                + "\"data\":{\"backlog\":{\"backlogId\":%d,\"workItemId\":%d,\"taskId\":%d,\"performerId\":\"atmcU\",\"taskName\":\"t\",\"closed\":false}}}";
        context.getBean(RabbitTemplate.class).convertAndSend("athena.ptm.message", "athena.ptm.message.atmc", String.format(message, id, id, id));
        assertEquals("reassign", await(() -> context.getBean(JdbcTemplate.class).queryForList(
                "SELECT approval_state FROM ptm_backlog WHERE backlog_id = ?", String.class, id)));
    }

    /** J20: a PTM to-do added by its message is pushed to its performer's clients (AIM) as a task card. */
    @Test
    void backlogMessagePushesTaskCard() throws Exception {
        long id = System.nanoTime();
        register("workItem", Map.of("id", id, "createType", 0, "taskId", id));
        String message = "{\"type\":\"backlog\",\"operation\":\"ADD\",\"user\":{\"userId\":\"atmcU\",\"tenantId\":\"atmcT\",\"token\":\"" + AtmcJobsTest.token + "\"},"
                + "\"data\":{\"backlog\":{\"backlogId\":%d,\"workItemId\":%d,\"taskId\":%d,\"performerId\":\"atmcU\",\"taskName\":\"t\",\"taskDefCode\":\"td\",\"closed\":false}}}";
        context.getBean(RabbitTemplate.class).convertAndSend("athena.ptm.message", "athena.ptm.message.atmc", String.format(message, id, id, id));
        assertEquals("td", await(() -> JSON.parseObject(send("http://localhost:9999/api/aim/v2/send/message/to/client?tenantId=atmcT&userId=atmcU", "GET", null))
                .getJSONArray("response").stream().map(pushed -> JSON.parseObject(((JSONObject) pushed).getString("jsonContent")))
                .filter(card -> card.getLongValue("backlogId") == id).map(card -> card.getString("tmActivityId")).collect(Collectors.toList())));
    }

    /** J1: the PTM data of a submit names the backlog PTM holds the user's work item under. */
    @Test
    void ptmDataNamesWorkItemBacklog() throws Exception {
        long id = System.nanoTime();
        register("workItem", Map.of("id", id, "backlogId", id + 1, "performerId", "atmcU"));
        JSONObject data = JSON.parseObject(send(base + "/api/atmc/v1/action/ptmData/" + id, "GET", null)).getJSONObject("response");
        assertEquals(List.of(id + 1, id), List.of(data.getLong("ptmBacklogId"), data.getLong("ptmWorkItemId")));
    }

    /** J1/J23: a submit of the user's PTM work item runs its action through atdm and tells devops monitoring (mon.activity) of the
     * operation; the work item of a to-do PTM has closed is refused. */
    @Test
    void submitPtmWorkItemThroughAtdm() throws Exception {
        atdm.ready("/api/env");
        long id = System.nanoTime(), closed = id + 2;
        RabbitAdmin admin = new RabbitAdmin(context.getBean(RabbitTemplate.class));
        String queue = admin.declareQueue(new AnonymousQueue());
        admin.declareBinding(BindingBuilder.bind(new Queue(queue)).to(new TopicExchange("it.sys.exchange")).with("mon.activity"));
        for (long item : List.of(id, closed)) {
            register("workItem", Map.of("id", item, "backlogId", item + 1, "performerId", "atmcU", "activityId", item));
            register("backlog", Map.of("id", item + 1, "performerId", "atmcU", "closed", item == closed));
            register("activity", Map.of("id", item, "taskId", item, "projectId", item, "activityName", "审核"));
            register("task", Map.of("id", item, "taskDefCode", "a1", "taskName", "审核"));
            register("project", Map.of("id", item, "projectDefCode", "p1", "tenantId", "atmcT"));
            context.getBean(JdbcTemplate.class).update("INSERT INTO ptm_backlog (backlog_id, tenant_id, performer_id, closed) VALUES (?, 'atmcT', 'atmcU', 0)", item + 1);
        }
        String submit = "{\"action\":{\"category\":\"UIBOT\",\"actionId\":\"composite-action\",\"title\":\"同意\",\"executeContext\":{\"backlogId\":%d,"
                + "\"tmActivityId\":\"a1\",\"tmProjectId\":\"p1\",\"dataFrom\":\"PTM\"}},\"data\":{\"item\":[{\"item_no\":\"I-1\"}]}}";
        assertTrue(JSON.parseObject(send(base + "/api/atmc/v1/action/submit", "POST", String.format(submit, id))).getJSONObject("response").getBooleanValue("completed"));
        JSONObject operation = null;
        for (Message message; operation == null && (message = admin.getRabbitTemplate().receive(queue, 10000)) != null; ) {
            JSONObject sent = JSON.parseObject(new String(message.getBody(), StandardCharsets.UTF_8));
            operation = Long.valueOf(id + 1).equals(sent.getLong("taskCardId")) ? sent : null;
        }
        assertEquals(List.of("同意", "审核", "atmcT"), List.of(operation.getString("operate"), operation.getString("activityName"), operation.getString("tenantId")));
        assertEquals(ErrorCodeEnum.BACKLOG_CLOSED.getErrMsg(), JSON.parseObject(send(base + "/api/atmc/v1/action/open/submit", "POST",
                String.format(submit, closed))).getString("errorMessage"));
    }

    /** J7: the workflow history of a serial number lists the sign steps of its task in PTM with their work items. */
    @Test
    void workflowHistoryFromPtmSignProcess() throws Exception {
        long id = System.nanoTime();
        String serial = "sn" + id;
        register("task", Map.of("id", id, "processSerialNumber", serial, "taskDefCode", "td"));
        register("activity", Map.of("id", id, "taskId", id, "activityName", "审核", "signType", "single", "state", 3));
        register("workItem", Map.of("id", id + 1, "activityId", id, "taskId", id, "performerId", "atmcU", "state", 3, "subState", 10, "createType", 0));
        JSONArray steps = JSON.parseObject(send(base + "/api/atmc/v1/approval/workflowHistory", "POST",
                JSON.toJSONString(Map.of("serialNumber", serial, "workItemId", String.valueOf(id + 1))))).getJSONArray("response");
        assertEquals(1, steps.size());
        JSONObject step = steps.getJSONObject(0);
        assertEquals(List.of("审核", String.valueOf(id + 1)), List.of(step.getString("bpmActivityName"),
                step.getJSONArray("workitemList").getJSONObject(0).getString("workitemId")));
        assertEquals(0, JSON.parseObject(send(base + "/api/atmc/v1/approval/workflowHistory", "POST",
                "{\"serialNumber\":\"none" + id + "\"}")).getJSONArray("response").size());
    }

    /** J14: force-closing a to-do closes it in PTM and locally, with the project card PTM started from it. */
    @Test
    void forceCloseBacklogClosesChildCard() throws Exception {
        long id = System.nanoTime(), child = id + 1;
        register("backlog", Map.of("id", id, "closed", false));
        register("projectCard", Map.of("id", child, "backlogId", id));
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        db.update("INSERT INTO ptm_backlog (backlog_id, tenant_id, closed) VALUES (?, 'atmcT', 0)", id);
        db.update("INSERT INTO ptm_project_card (id, tenant_id, state) VALUES (?, 'atmcT', 1)", child);
        send(base + "/api/atmc/v1/data/taskcard/forceclose", "POST", "{\"backLogId\":" + id + ",\"tenantId\":\"atmcT\"}");
        assertEquals("1/3", db.queryForObject("SELECT CONCAT((SELECT closed FROM ptm_backlog WHERE backlog_id = ?), '/', "
                + "(SELECT state FROM ptm_project_card WHERE id = ?))", String.class, id, child));
        assertTrue(JSON.parseObject(send(ptm + "api/data/task/activity/item/backlog?id=" + id, "GET", null)).getJSONObject("response").getBooleanValue("closed"));
    }

    /** J2: the to-dos of a project card are its open backlogs in PTM, once atmc holds as many of the card's to-dos. */
    @Test
    void projectCardBacklogsFromPtm() throws Exception {
        long card = System.nanoTime();
        register("projectCard", Map.of("id", card));
        register("backlog", Map.of("id", card + 1, "projectCardId", card, "performerId", "atmcU", "projectId", card + 3));
        register("backlog", Map.of("id", card + 2, "projectCardId", card, "closed", true));
        context.getBean(JdbcTemplate.class).update("INSERT INTO ptm_backlog (backlog_id, tenant_id, project_card_id) VALUES (?, 'atmcT', ?)", card + 1, card);
        JSONArray backlogs = JSON.parseObject(send(base + "/api/atmc/v1/backlog/queryByProject/" + card, "GET", null)).getJSONArray("response");
        assertEquals(List.of(Map.of("backlogId", card + 1, "performerId", "atmcU", "projectId", card + 3)), backlogs.toJavaList(Map.class));
    }

    /** J4/J6: the sub-projects of a card's task come from PTM, each with its PTM panel; the panel of a card whose app expired raises
     * APP_EXPIRED. */
    @Test
    void subProjectOfExpiredAppRaisesAppExpired() throws Exception {
        long card = System.nanoTime(), sub = card + 1;
        String task = "ptmP" + card + "A";
        register("projectCard", Map.of("id", sub, "tenantId", "atmcT", "personInCharge", "atmcU", "expire", true));
        register("project", Map.of("id", sub, "projectCardId", sub, "state", 1, "parentProjectCardId", card, "parentTaskDefCode", task));
        String request = JSON.toJSONString(Map.of("projectCardId", card, "tmProjectCode", "ptmP" + card, "tmActivityCodes", List.of(task)));
        assertEquals(ErrorCodeEnum.APP_EXPIRED.getErrMsg(), JSON.parseObject(send(base + "/api/atmc/v2/project/subproject", "POST", request)).getString("errorMessage"));
        String none = JSON.toJSONString(Map.of("projectCardId", card, "tmProjectCode", "ptmP" + card, "tmActivityCodes", List.of(task + "X")));
        assertEquals(0, JSON.parseObject(send(base + "/api/atmc/v2/project/subproject", "POST", none)).getJSONArray("response").size());
    }

    /** J6: the PTM panel of a card whose app has not expired names the app of its project (knowledgegraph) and grants it only once the
     * tenant has bought the app at CAC. */
    @Test
    void panelOfUnexpiredCardAsksCacForApp() throws Exception {
        long card = System.nanoTime();
        String project = "ptmJ6" + card, app = project + "App";
        MongoDatabase mongo = MongoClients.create("mongodb://localhost:27017").getDatabase("datamap");
        mongo.getCollection("project").insertOne(new Document(Map.of("code", project, "name", "采购", "merge", false, "version", "2.0", "tenantId", "SYSTEM")));
        MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem").getCollection("applicationRelation")
                .insertOne(new Document(Map.of("code", project, "type", "project", "appCode", app, "appName", "采购", "version", "2.0", "tenantId", "SYSTEM")));
        register("projectCard", Map.of("id", card, "tenantId", "atmcT", "personInCharge", "atmcU", "projectDefCode", project, "state", 1,
                "phases", List.of(Map.of("code", "ph1", "name", "审核段", "taskCodes", List.of(project + "A")))));
        String panel = base + "/api/atmc/v1/task/panel/taskEnginePanelInfo?taskId=" + card;
        JSONObject task = JSON.parseObject(send(panel, "GET", null)).getJSONObject("response").getJSONObject("task");
        assertEquals(List.of(app, false), List.of(task.getString("appCode"), task.getBooleanValue("hasAppPermission")));
        send("http://localhost:9999/api/cac/v4/authorizations/tenants/atmcT/goods/" + app, "POST", "{\"expiredTime\":\"2099-01-01 00:00:00\"}");
        assertTrue(JSON.parseObject(send(panel, "GET", null)).getJSONObject("response").getJSONObject("task").getBooleanValue("hasAppPermission"));
    }

    /** J6: a card's exception panel lists, by phase, the user's PTM task exceptions of the card's tasks of the task code; others are left out. */
    @Test
    void exceptionInfoOfCardTask() throws Exception {
        long card = System.nanoTime();
        long sid = JSON.parseObject(send("http://localhost:9999/api/iam/v2/identity/login", "POST",
                JSON.toJSONString(Map.of("tenantId", "atmcT", "userId", "atmcU", "passwordHash", "h", "identityType", "token")))).getLongValue("tenantSid");
        register("task", Map.of("id", card + 1, "projectCardId", card, "taskDefCode", "tc"));
        register("task", Map.of("id", card + 2, "projectCardId", card, "taskDefCode", "other"));
        register("task", Map.of("id", card + 3, "projectCardId", card + 9, "taskDefCode", "tc"));
        for (long task = card + 1; task <= card + 3; task++) {
            register("exception", Map.of("id", task, "tenantSid", sid, "userId", "atmcU", "phaseName", "审核段", "taskId", task, "taskName", "审核" + task,
                    "exception", "逾期", "exceptionDate", "2026-12-01"));
        }
        JSONArray phases = JSON.parseObject(send(base + "/api/atmc/v1/task/panel/taskEngineExceptionInfo", "POST",
                "{\"taskId\":" + card + ",\"taskCode\":\"tc\"}")).getJSONArray("response");
        assertEquals("审核段:[" + (card + 1) + "/逾期]", phases.stream().map(o -> (JSONObject) o).map(o -> o.getString("phaseName") + ":" + o.getJSONArray("tasks").stream()
                .map(t -> ((JSONObject) t).getString("taskId") + "/" + ((JSONObject) t).getString("exception")).collect(Collectors.toList())).collect(Collectors.joining(",")));
    }

    /** J6: the data-source panels of a PTM card list the source ids of its projects (v2: of the template project, with the project); projects
     * without sources are left out. */
    @Test
    void dataSourcesOfCardProjects() throws Exception {
        long card = System.nanoTime();
        register("project", Map.of("id", card + 1, "projectCardId", card, "projectDefCode", "sp", "projectName", "采购", "sourceIds", "s1,s2",
                "businessUnit", "{\"eoc_company_id\":\"C1\"}"));
        register("project", Map.of("id", card + 2, "projectCardId", card, "projectDefCode", "sq", "sourceIds", "s3"));
        register("project", Map.of("id", card + 3, "projectCardId", card, "projectDefCode", "sp"));
        JSONObject sources = JSON.parseObject(send(base + "/api/atmc/v1/task/panel/getSourcesByMainTaskId?taskId=" + card, "GET", null)).getJSONObject("response");
        assertEquals(List.of(String.valueOf(card + 1), String.valueOf(card + 2)), sources.keySet().stream().sorted().collect(Collectors.toList()));
        assertEquals(List.of("s1", "s2"), sources.getJSONObject(String.valueOf(card + 1)).getJSONObject("sources").getJSONArray("sourceIds").stream()
                .map(String::valueOf).sorted().collect(Collectors.toList()));
        JSONArray v2 = JSON.parseObject(send(base + "/api/atmc/v2/task/panel/getSourcesByMainTaskId", "POST",
                "{\"projectCardId\":" + card + ",\"tmProjectCode\":\"sp\"}")).getJSONObject("response").getJSONArray("dataSourcesList");
        assertEquals(List.of((card + 1) + "/采购/C1"), v2.stream().map(o -> (JSONObject) o)
                .map(o -> o.getString("projectId") + "/" + o.getString("projectName") + "/" + o.getJSONObject("businessUnit").getString("eoc_company_id")).collect(Collectors.toList()));
    }

    /** J10: the history lists the user's closed project cards and to-dos, newest first (a to-do closed without an action as closed,
     * state 1), with the trace PTM holds of a to-do. */
    @Test
    void historyListsClosedCardsWithTrace() throws Exception {
        long id = System.nanoTime();
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        db.update("INSERT INTO ptm_project_card (id, tenant_id, person_in_charge, project_code, project_name, name, state, start_time, end_time, closed_time) "
                + "VALUES (?, 'atmcT', 'atmcU', 'hp', '采购', ?, 3, '2026-12-01 08:00:00', '2026-12-05 08:00:00', '2026-12-03 08:00:00')", id, "采购单" + id);
        db.update("INSERT INTO ptm_backlog (backlog_id, tenant_id, performer_id, task_id, task_def_code, task_name, closed, create_time, plan_end_time, closed_time) "
                + "VALUES (?, 'atmcT', 'atmcU', ?, 'ht', ?, 1, '2026-12-01 09:00:00', '2026-12-02 08:00:00', '2026-12-04 08:00:00')", id + 1, id, "采购单" + id + "审核");
        register("backlog", Map.of("id", id + 1, "trace", Map.of("type", 2, "oldPerformerId", "atmcX")));
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + "/api/atmc/v1/taskBacklog/history/findTaskBacklogH")).header("token", AtmcJobsTest.token)
                .header("archive-route-key", "atmcT").header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString("{\"name\":\"采购单" + id + "\"}")).build();
        JSONArray records = JSON.parseObject(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body()).getJSONObject("response").getJSONArray("records");
        assertEquals(List.of("1/1/atmcX", "0/0/null"), records.stream().map(o -> (JSONObject) o)
                .map(o -> o.getString("type") + "/" + o.getString("state") + "/" + o.getString("oldPerformerId")).collect(Collectors.toList()));
    }

    private static void register(String kind, Map<String, Object> record) throws Exception {
        send(ptm + "api/ptm/stub/records/" + kind, "POST", JSON.toJSONString(record));
    }
}

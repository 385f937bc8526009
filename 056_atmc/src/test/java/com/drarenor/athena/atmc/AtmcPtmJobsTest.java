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
 * atmc's requests and messages that reach the PTM engine through PtmServiceImpl: the program as started with its application.yml, the PTM
 * engine's stand-in at `ptm.uri` (stubs/platform), which holds the records a test registers there as the engine would
 * have them when it sends its messages; tokens from the IAM stand-in (port 9999), requests sent as AtmcJobsTest sends them.
 */
class AtmcPtmJobsTest {

    private static ConfigurableApplicationContext context;
    private static String base;
    private static String ptm;
    private static String platform;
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
        platform = context.getEnvironment().getProperty("iam.uri");
        AtmcJobsTest.token = signIn("atmcU");
    }

    @AfterAll
    static void stop() {
        context.close();
        kg.stop();
        atdm.stop();
    }

    /** A PTM backlog message adds the to-do with the approval state of its work item's create type, read from PTM. */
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

    /** A PTM to-do added by its message is pushed to its performer's clients (AIM) as a task card, and to the clients of the
     * agent the performer named at EOC as a card he does not own. */
    @Test
    void backlogMessagePushesTaskCard() throws Exception {
        long id = System.nanoTime();
        String performer = "atmcP" + id;
        send(platform + "/api/eoc/v2/emp/agent", "POST", "{\"agentId\":\"atmcU\",\"agentBeginDate\":\"2020-01-01\"}", signIn(performer));
        register("workItem", Map.of("id", id, "createType", 0, "taskId", id));
        String message = "{\"type\":\"backlog\",\"operation\":\"ADD\",\"user\":{\"userId\":\"atmcU\",\"tenantId\":\"atmcT\",\"token\":\"" + AtmcJobsTest.token + "\"},"
                + "\"data\":{\"backlog\":{\"backlogId\":%d,\"workItemId\":%d,\"taskId\":%d,\"performerId\":\"%s\",\"taskName\":\"t\",\"taskDefCode\":\"td\",\"closed\":false}}}";
        context.getBean(RabbitTemplate.class).convertAndSend("athena.ptm.message", "athena.ptm.message.atmc", String.format(message, id, id, id, performer));
        assertEquals("td/true", await(() -> pushedCards(performer, id)));
        assertEquals("td/false", await(() -> pushedCards("atmcU", id)));
    }

    /** A PTM to-do whose trace at PTM names only its former performer (no trace type) is pushed to its performer's clients all the same. */
    @Test
    void backlogMessagePushesCardOfUntypedTrace() throws Exception {
        long id = System.nanoTime();
        register("workItem", Map.of("id", id, "createType", 0, "taskId", id));
        register("backlog", Map.of("id", id, "trace", Map.of("oldPerformerId", "atmcO")));
        String message = "{\"type\":\"backlog\",\"operation\":\"ADD\",\"user\":{\"userId\":\"atmcU\",\"tenantId\":\"atmcT\",\"token\":\"" + AtmcJobsTest.token + "\"},"
                + "\"data\":{\"backlog\":{\"backlogId\":%d,\"workItemId\":%d,\"taskId\":%d,\"performerId\":\"atmcU\",\"taskName\":\"t\",\"taskDefCode\":\"td\",\"closed\":false}}}";
        context.getBean(RabbitTemplate.class).convertAndSend("athena.ptm.message", "athena.ptm.message.atmc", String.format(message, id, id, id));
        assertEquals("td/true", await(() -> pushedCards("atmcU", id)));
    }

    /** PTM backlog messages for two performers, each sent as its performer, several times in a row, push each card to its performer
     * every time (the event bus's threads carry the message's user). */
    @Test
    void backlogMessagesPushEveryCard() throws Exception {
        long id = System.nanoTime();
        List<String> performers = List.of("atmcR" + id, "atmcW" + id);
        Map<String, String> tokens = Map.of(performers.get(0), signIn(performers.get(0)), performers.get(1), signIn(performers.get(1)));
        String message = "{\"type\":\"backlog\",\"operation\":\"ADD\",\"user\":{\"userId\":\"%s\",\"tenantId\":\"atmcT\",\"token\":\"%s\"},"
                + "\"data\":{\"backlog\":{\"backlogId\":%d,\"workItemId\":%d,\"taskId\":%d,\"performerId\":\"%s\",\"taskName\":\"t\",\"taskDefCode\":\"td\",\"closed\":false}}}";
        for (long card = id; card < id + 10; card++) {
            String performer = performers.get((int) (card - id) % 2);
            register("workItem", Map.of("id", card, "createType", 0, "taskId", card));
            context.getBean(RabbitTemplate.class).convertAndSend("athena.ptm.message", "athena.ptm.message.atmc",
                    String.format(message, performer, tokens.get(performer), card, card, card, performer));
        }
        for (long card = id; card < id + 10; card++) {
            long pushed = card;
            assertEquals("td/true", await(() -> pushedCards(performers.get((int) (pushed - id) % 2), pushed)), "card " + (card - id));
        }
    }

    /** tmActivityId/isOwner of the cards of the to-do id that were pushed to a user's clients */
    private static List<String> pushedCards(String userId, long id) throws Exception {
        return JSON.parseObject(send(platform + "/api/aim/v2/send/message/to/client?tenantId=atmcT&userId=" + userId, "GET", null))
                .getJSONArray("response").stream().map(pushed -> JSON.parseObject(((JSONObject) pushed).getString("jsonContent")))
                .filter(card -> card.getLongValue("backlogId") == id).map(card -> card.getString("tmActivityId") + "/" + card.getString("isOwner"))
                .collect(Collectors.toList());
    }

    /** A sign notice of a to-do goes to the agent the signer named at EOC (reminder to his clients, message) and the message also
     * to the signer; PTM keeps the notice on the activity. */
    @Test
    void signNoticeReachesSignerAgent() throws Exception {
        long id = System.nanoTime();
        String signer = "atmcS" + id;
        send(platform + "/api/eoc/v2/emp/agent", "POST", "{\"agentId\":\"atmcU\",\"agentBeginDate\":\"2020-01-01\"}", signIn(signer));
        register("task", Map.of("id", id, "projectId", id, "taskDefCode", "td", "taskDefName", "审核"));
        register("project", Map.of("id", id, "projectName", "采购"));
        context.getBean(RabbitTemplate.class).convertAndSend("athena.atmc.message", "athena.atmc.message.sign.notice", JSON.toJSONString(Map.of("type", 1,
                "user", Map.of("userId", "atmcU", "tenantId", "atmcT", "token", AtmcJobsTest.token), "signNoticeUserId", signer, "activityId", id,
                "backlogId", id, "taskId", id)));
        assertEquals("atmcU", await(() -> received("/api/aim/v2/send/message/remind/to/client", "atmcU", id)));
        assertEquals("atmcU", await(() -> received("/api/aim/v2/user/message", "atmcU", id)));
        assertEquals(signer, await(() -> received("/api/aim/v2/user/message", signer, id)));
        assertTrue(await(() -> JSON.parseObject(send(ptm + "api/task/card/approve/informer", "POST", "{\"activityIds\":[" + id + "]}")).getJSONArray("response")
                .stream().map(activity -> ((JSONObject) activity).getString("informer")).collect(Collectors.toList())).contains(signer));
    }

    /** the user, once AIM (path) holds a message about the to-do id for him */
    private static List<String> received(String path, String userId, long id) throws Exception {
        return JSON.parseObject(send(platform + path + "?tenantId=atmcT&userId=" + userId, "GET", null)).getJSONArray("response").stream()
                .filter(m -> String.valueOf(id).equals(((JSONObject) m).getJSONObject("content").getString("id"))).map(m -> userId).collect(Collectors.toList());
    }

    /** The PTM data of a submit names the backlog PTM holds the user's work item under. */
    @Test
    void ptmDataNamesWorkItemBacklog() throws Exception {
        long id = System.nanoTime();
        register("workItem", Map.of("id", id, "backlogId", id + 1, "performerId", "atmcU"));
        JSONObject data = JSON.parseObject(send(base + "/api/atmc/v1/action/ptmData/" + id, "GET", null)).getJSONObject("response");
        assertEquals(List.of(id + 1, id), List.of(data.getLong("ptmBacklogId"), data.getLong("ptmWorkItemId")));
    }

    /** Names asked by PTM backlog ids alone are the task names PTM holds for them. */
    @Test
    void namesOfPtmTodosByBacklogIds() throws Exception {
        long id = System.nanoTime();
        register("backlog", Map.of("id", id, "taskDefName", "审核"));
        String answer = send(base + "/api/atmc/v1/backlog/queryNameById", "POST", "{\"backlogIdList\":[\"" + id + "\"]}");
        assertEquals(Map.of(String.valueOf(id), "审核"), JSON.parseObject(answer).getJSONObject("response"), answer);
    }

    /** Names asked by a BPM work item id and a PTM backlog id together are the BPM node's and PTM's task name. */
    @Test
    void namesOfBpmAndPtmTodosTogether() throws Exception {
        long id = System.nanoTime();
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        db.update("INSERT INTO bpm_activity (id, activity_name, tm_activity_name) VALUES (?, '审核', '审核')", id);
        db.update("INSERT INTO bpm_activity_step (id, activity_id) VALUES (?, ?)", id, id);
        db.update("INSERT INTO bpm_activity_workitem (id, activity_step_id) VALUES (?, ?)", id, id);
        register("backlog", Map.of("id", id + 1, "taskDefName", "签核"));
        String answer = send(base + "/api/atmc/v1/backlog/queryNameById", "POST", "{\"workItemIdList\":[\"" + id + "\"],\"backlogIdList\":[\"" + (id + 1) + "\"]}");
        assertEquals(Map.of(String.valueOf(id), "审核", String.valueOf(id + 1), "签核"), JSON.parseObject(answer).getJSONObject("response"), answer);
    }

    /** A submit of the user's PTM work item runs its action through atdm and tells devops monitoring (mon.activity) of the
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

    /** The to-do of another user is submitted by a super-admin (IAM role superadmin: the first user of a new tenant) through
     * atdm, and refused to a user who is neither its performer, nor his agent, nor super-admin. */
    @Test
    void submitOtherUsersWorkItemAsSuperAdmin() throws Exception {
        atdm.ready("/api/env");
        long id = System.nanoTime();
        String tenant = "atmcS" + id, performer = "atmcP" + id, admin = signIn(tenant, "atmcA" + id);
        register("workItem", Map.of("id", id, "backlogId", id + 1, "performerId", performer));
        register("backlog", Map.of("id", id + 1, "performerId", performer, "closed", false));
        context.getBean(JdbcTemplate.class).update("INSERT INTO ptm_backlog (backlog_id, tenant_id, performer_id, closed) VALUES (?, ?, ?, 0)", id + 1, tenant, performer);
        String submit = "{\"action\":{\"category\":\"UIBOT\",\"actionId\":\"composite-action\",\"title\":\"同意\",\"executeContext\":{\"backlogId\":" + id
                + ",\"tmActivityId\":\"a1\",\"tmProjectId\":\"p1\",\"dataFrom\":\"PTM\"}},\"data\":{\"item\":[{\"item_no\":\"I-1\"}]}}";
        assertTrue(JSON.parseObject(send(base + "/api/atmc/v1/action/submit", "POST", submit, admin)).getJSONObject("response").getBooleanValue("completed"));
        assertEquals(ErrorCodeEnum.AUXILIARY_NOPERMISSION_TO_COMMIT_DUPLICATE.getErrMsg(),
                JSON.parseObject(send(base + "/api/atmc/v1/action/submit", "POST", submit, signIn(tenant, "atmcN" + id))).getString("errorMessage"));
    }

    /** The detail of a PTM to-do atmc keeps gives its node, project, performer and end to its performer. */
    @Test
    void ptmBacklogDetail() throws Exception {
        long id = System.nanoTime();
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        db.update("INSERT INTO ptm_project_card (id, tenant_id, project_code, person_in_charge) VALUES (?, 'atmcT', 'dp1', 'atmcU')", id);
        db.update("INSERT INTO ptm_backlog (backlog_id, tenant_id, target_tenant_id, project_card_id, performer_id, task_def_code, task_def_name, plan_end_time, "
                + "closed, type) VALUES (?, 'atmcT', 'atmcT', ?, 'atmcU', 'da1', '审核', DATE_ADD(NOW(), INTERVAL 1 DAY), 0, 0)", id + 1, id);
        String answer = send(base + "/api/atmc/v1/backlog/detail/" + (id + 1), "GET", null);
        JSONObject detail = JSON.parseObject(answer).getJSONObject("response");
        assertEquals(List.of("da1", "atmcU", "PTM", "true", "false"), List.of(detail.getString("tmActivityId"), detail.getString("performerId"), detail.getString("dataFrom"),
                detail.getString("isOwner"), detail.getString("finished")), answer);
    }

    /** The department projects of a director are the PTM project cards of the employees of the EOC departments he directs. */
    @Test
    void departProjectsOfDirector() throws Exception {
        long id = System.nanoTime();
        String director = "atmcD" + id, employee = "atmcE" + id, directorToken = signIn(director);
        signIn(employee);
        send(platform + "/api/eoc/v2/dept", "POST", JSON.toJSONString(Map.of("id", "d" + id, "name", "采购部", "directorId", director,
                "empIds", List.of(director, employee))), directorToken);
        register("projectCard", Map.of("id", id, "personInCharge", employee, "endTime", "2099-01-01T00:00:00", "interrupt", false, "reassign", false,
                "handover", false));
        JSONArray projects = JSON.parseObject(send(base + "/api/atmc/v1/project/depart/list", "GET", null, directorToken)).getJSONArray("response");
        assertEquals(List.of(id + "/" + employee + "/false"), projects.stream().map(o -> (JSONObject) o)
                .map(p -> p.getString("id") + "/" + p.getString("ownerUserId") + "/" + p.getString("isOwner")).collect(Collectors.toList()));
    }

    /** The project list and statistics of a user with two PTM project cards give each card the counts PTM gives: its open to-dos,
     * projects, finished and emergency projects. */
    @Test
    void projectListCountsOfPtmCards() throws Exception {
        long id = System.nanoTime();
        String user = "atmcO" + id, userToken = signIn(user);
        for (long card : List.of(id, id + 1)) {
            register("projectCard", Map.of("id", card, "tenantId", "atmcT", "personInCharge", user, "projectDefName", "采购", "endTime", "2099-01-01T00:00:00",
                    "interrupt", false, "reassign", false, "handover", false));
        }
        register("task", Map.of("id", id + 2, "projectCardId", id, "hasException", false));
        register("backlog", Map.of("id", id + 3, "projectCardId", id, "taskId", id + 2, "createTime", "2026-12-01T08:00:00", "planEndTime", "2099-01-01T00:00:00"));
        register("project", Map.of("id", id + 4, "projectCardId", id, "state", 3));
        register("project", Map.of("id", id + 5, "projectCardId", id, "state", 1, "emergency", 1));
        String answer = send(base + "/api/atmc/v1/project/list", "GET", null, userToken);
        assertEquals(List.of(id + "/1/2/1/1", (id + 1) + "/0/0/0/0"), JSON.parseObject(answer).getJSONArray("response").stream().map(o -> (JSONObject) o)
                .map(c -> c.getString("id") + "/" + c.getString("taskCount") + "/" + c.getString("subProjectCount") + "/" + c.getString("subProjectFinishedCount")
                        + "/" + c.getString("emergencyProjectCount")).sorted().collect(Collectors.toList()), answer);
        JSONObject statistics = JSON.parseObject(send(base + "/api/atmc/v1/project/statistics", "GET", null, userToken)).getJSONObject("response");
        assertEquals(List.of(2, 1, 1), List.of(statistics.getIntValue("count"), statistics.getJSONObject("statistics").getIntValue("emergency"),
                statistics.getJSONObject("statistics").getIntValue("empty")), statistics.toJSONString());
    }

    /** A director's department to-dos are the open BPM and PTM to-dos of the employees of the EOC departments he directs (cards he does
     * not own), also of the employees he selects (himself left out); one who directs none gets none. */
    @Test
    void departTodosOfDirector() throws Exception {
        long id = System.nanoTime();
        String director = "atmcD" + id, employee = "atmcE" + id, directorToken = signIn(director);
        String employeeToken = todos(id, employee);
        send(platform + "/api/eoc/v2/dept", "POST", JSON.toJSONString(Map.of("id", "d" + id, "name", "采购部", "directorId", director,
                "empIds", List.of(director, employee))), directorToken);
        List<String> expected = List.of((id + 5) + "/" + employee + "/false", (id + 7) + "/" + employee + "/false");
        assertEquals(expected, cards(send(base + "/api/atmc/v1/backlog/depart/list", "GET", null, directorToken)));
        assertEquals(expected, cards(send(base + "/api/atmc/v1/backlog/depart/selectEmpBacklog", "POST", JSON.toJSONString(List.of(
                Map.of("type", "employee", "userId", employee, "title", employee), Map.of("type", "employee", "userId", director, "title", director))), directorToken)));
        assertEquals(List.of(), cards(send(base + "/api/atmc/v1/backlog/depart/list", "GET", null, employeeToken)));
    }

    /** The mobile department to-do group of a team member lists his open PTM to-dos that PTM holds, his overdue to-dos, then his open
     * BPM to-dos, as cards the caller does not own; here PTM to-dos of no project card. */
    @Test
    void mobileDepartBacklogGroupOfMember() throws Exception {
        long id = System.nanoTime();
        String employee = "atmcG" + id;
        todos(id, employee);
        context.getBean(JdbcTemplate.class).update("INSERT INTO ptm_backlog (backlog_id, tenant_id, performer_id, task_def_code, closed, type) "
                + "VALUES (?, 'atmcT', ?, 'pA', 0, NULL), (?, 'atmcT', ?, 'pA', 0, 88)", id + 12, employee, id + 13, employee);
        register("backlog", Map.of("id", id + 12, "performerId", employee, "taskDefCode", "pA"));
        assertEquals(List.of((id + 12) + "/" + employee + "/false", (id + 13) + "/" + employee + "/false", (id + 5) + "/" + employee + "/false"), cards(send(base
                + "/api/atmc/v1/task/mobile/depart/backlog/group/list", "POST", JSON.toJSONString(Map.of("groupType", "teamMember", "userId", employee)))));
    }

    /** A PTM project ADD message pins its card for the users of its notify party, who get the share message (AIM); a PTM to-do whose
     * task data names a calendar team is put into that team's calendar. */
    @Test
    void projectPinningAndTeamCalendarOfPtmTodo() throws Exception {
        long id = System.nanoTime();
        String pinned = "atmcQ" + id, user = "\"user\":{\"userId\":\"atmcU\",\"tenantId\":\"atmcT\",\"token\":\"" + AtmcJobsTest.token + "\"}";
        register("projectCard", Map.of("id", id, "projectCardName", "采购", "startTime", "2026-12-01T08:00:00", "endTime", "2099-01-01T00:00:00",
                "interrupt", false, "reassign", false, "handover", false));
        RabbitTemplate rabbit = context.getBean(RabbitTemplate.class);
        rabbit.convertAndSend("athena.ptm.message", "athena.ptm.message.atmc", "{\"type\":\"project\",\"operation\":\"ADD\"," + user + ",\"data\":{\"project\":"
                + "{\"id\":" + id + ",\"projectCardId\":" + id + ",\"personInCharge\":\"atmcU\",\"notifyParty\":{\"identities\":[{\"performerType\":\"user\",\"performerValue\":\""
                + pinned + "\"}]}}}}");
        assertEquals(pinned, await(() -> received("/api/aim/v2/user/message", pinned, id)));
        String team = JSON.parseObject(send(base + "/api/atmc/v1/calendar/team/saveTeamMember", "POST", "{\"name\":\"pin-" + id + "\",\"members\":[{\"userId\":\"atmcU\"}]}"))
                .getJSONObject("response").getString("id");
        register("workItem", Map.of("id", id, "createType", 0, "taskId", id));
        register("task", Map.of("id", id, "data", Map.of("calendar_team_id", team)));
        rabbit.convertAndSend("athena.ptm.message", "athena.ptm.message.atmc", "{\"type\":\"backlog\",\"operation\":\"ADD\"," + user + ",\"data\":{\"backlog\":"
                + "{\"backlogId\":" + id + ",\"workItemId\":" + id + ",\"taskId\":" + id + ",\"performerId\":\"atmcU\",\"taskName\":\"t\",\"closed\":false}}}");
        assertEquals(pinned + "/" + team, await(() -> context.getBean(JdbcTemplate.class).queryForList("SELECT CONCAT(p.pinning_user_id, '/', c.team_id) FROM task_pinning_user p "
                + "JOIN calendar_team_member_workitem c ON c.workitem_id = p.main_task_id WHERE p.main_task_id = ?", String.class, id)));
    }

    /** The mobile department to-do group of a task of a user with no staff (his tenant has no departments) is empty. */
    @Test
    void mobileDepartBacklogGroupOfNoStaff() throws Exception {
        long id = System.nanoTime();
        assertEquals(List.of(), cards(send(base + "/api/atmc/v1/task/mobile/depart/backlog/group/list", "POST",
                JSON.toJSONString(Map.of("groupType", "code", "taskDefCode", "pA")), signIn("atmcS" + id, "atmcN" + id))));
    }

    /** backlogId/ownerUserId/isOwner of the cards of an answer */
    private static List<String> cards(String answer) {
        return JSON.parseObject(answer).getJSONArray("response").stream().map(o -> (JSONObject) o)
                .map(c -> c.getString("backlogId") + "/" + c.getString("ownerUserId") + "/" + c.getString("isOwner")).collect(Collectors.toList());
    }

    /** The abstract of a BPM to-do's card carries what its node's task-card page defines (knowledgegraph), here its operation. */
    @Test
    void abstractOfBpmTodoFromNodePage() throws Exception {
        long id = System.nanoTime();
        assertEquals(List.of(id + 5, "请审核"), abstractOfNode(id, "UPDATE bpm_activity SET activity_id = ? WHERE id = ?", id + 3, id + 5));
    }

    /** The abstract of a PTM to-do's card (ptm_backlog) carries what its task's task-card page defines, as a BPM to-do's does. */
    @Test
    void abstractOfPtmTodoFromNodePage() throws Exception {
        long id = System.nanoTime();
        assertEquals(List.of(id + 7, "请审核"), abstractOfNode(id, "UPDATE ptm_backlog SET task_def_code = ? WHERE backlog_id = ?", id + 7, id + 7));
    }

    /** backlogId/operation of the abstract of a to-do of todos(id) once its node (activity, set by update in row) has a task-card page
     * with the operation 请审核 at knowledgegraph */
    private List<Object> abstractOfNode(long id, String update, long row, long backlogId) throws Exception {
        String activity = "atmcAbs" + id;
        todos(id, "atmcA" + id);
        context.getBean(JdbcTemplate.class).update(update, activity, row);
        MongoDatabase datamap = MongoClients.create("mongodb://localhost:27017").getDatabase("datamap");
        datamap.getCollection("task").insertOne(new Document(Map.of("code", activity, "name", "审核", "pageCode", activity + "PV", "version", "2.0", "tenantId", "SYSTEM")));
        datamap.getCollection("pageView").insertOne(new Document(Map.of("code", activity + "PV", "version", "2.0", "tenantId", "SYSTEM",
                "pages", Map.of("task-card", Map.of("operations", List.of(Map.of("description", "请审核")))))));
        JSONObject abstracts = JSON.parseObject(send(base + "/api/atmc/v1/backlog/abstract/" + backlogId, "GET", null)).getJSONObject("response");
        return List.of(abstracts.getLong("backlogId"), abstracts.getString("operation"));
    }

    /** The workflow history of a serial number lists the sign steps of its task in PTM with their work items. */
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

    /** Force-closing a to-do closes it in PTM and locally, with the project card PTM started from it. */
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

    /** The to-dos of a project card are its open backlogs in PTM, once atmc holds as many of the card's to-dos. */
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

    /** The sub-projects of a card's task come from PTM, each with its PTM panel; the panel of a card whose app expired raises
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

    /** The PTM panel of a card whose app has not expired names the app of its project (knowledgegraph), counts the PTM exceptions of
     * the card's tasks, and grants the app only once the tenant has bought it at CAC. */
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
        register("task", Map.of("id", card + 1, "projectCardId", card, "taskDefCode", project + "B"));
        register("exception", Map.of("id", card + 1, "taskId", card + 1, "exception", "逾期"));
        String panel = base + "/api/atmc/v1/task/panel/taskEnginePanelInfo?taskId=" + card;
        JSONObject task = JSON.parseObject(send(panel, "GET", null)).getJSONObject("response").getJSONObject("task");
        assertEquals(List.of(app, false, 1), List.of(task.getString("appCode"), task.getBooleanValue("hasAppPermission"), task.getIntValue("activityExceptionCount")));
        send(platform + "/api/cac/v4/authorizations/tenants/atmcT/goods/" + app, "POST", "{\"expiredTime\":\"2099-01-01 00:00:00\"}");
        assertTrue(JSON.parseObject(send(panel, "GET", null)).getJSONObject("response").getJSONObject("task").getBooleanValue("hasAppPermission"));
    }

    /** A card's exception panel lists, by phase, the user's PTM task exceptions of the card's tasks of the task code; others are left out. */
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

    /** The data-source panels of a PTM card list the source ids of its projects (v2: of the template project, with the project); projects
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

    /** The history lists the user's closed project cards and to-dos, newest first (a to-do closed without an action as closed,
     * state 1, late by the days from its plan end to its closing), with the trace PTM holds of a to-do. */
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
        assertEquals(1, records.getJSONObject(0).getJSONObject("extraTimeMap").getIntValue("timeNum"), records.toJSONString());
    }

    /** The re-approval node of a PTM to-do of an approval task is the work item PTM goes back to (the newest other one of its task code in
     * the project); a closed merged PTM to-do in the history spans the plan ends PTM gives for its items. */
    @Test
    void reapprovalInfoAndMergedHistoryOfPtmTodo() throws Exception {
        long id = System.nanoTime();
        register("task", Map.of("id", id, "taskDefCode", "rt", "taskDefPattern", "BUSINESS", "taskDefCategory", "APPROVAL"));
        register("workItem", Map.of("id", id + 1, "taskId", id, "projectId", id, "performerName", "审核人", "comment", "请重审"));
        register("workItem", Map.of("id", id + 2, "taskId", id, "projectId", id));
        register("backlog", Map.of("id", id + 3, "closed", true, "planEndTime", "2026-12-02T08:00:00"));
        context.getBean(JdbcTemplate.class).update("INSERT INTO ptm_backlog (backlog_id, tenant_id, performer_id, task_id, work_item_id, task_name, merge, closed, "
                + "create_time, plan_end_time, closed_time) VALUES (?, 'atmcT', 'atmcU', ?, ?, ?, 1, 1, NOW(), NOW(), NOW())", id + 3, id, id + 2, "合并" + id);
        JSONObject item = JSON.parseObject(send(base + "/api/atmc/v1/backlog/getReapprovalInfoById/" + (id + 3), "GET", null)).getJSONObject("response");
        assertEquals(List.of("审核人", "请重审"), List.of(item.getString("performerName"), item.getString("comment")));
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + "/api/atmc/v1/taskBacklog/history/findTaskBacklogH")).header("token", AtmcJobsTest.token)
                .header("archive-route-key", "atmcT").header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString("{\"name\":\"合并" + id + "\"}")).build();
        assertEquals("2026-12-02T08:00:00", JSON.parseObject(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body())
                .getJSONObject("response").getJSONArray("records").getJSONObject(0).getString("planEndTimeMax"));
    }

    /** A user's to-do list holds his open BPM to-dos (granted without CAC) and the PTM to-dos atmc keeps for him, but hidden ones and
     * those PTM has closed, with their read counts and project codes. */
    @Test
    void backlogListOfBpmAndPtmTodos() throws Exception {
        long id = System.nanoTime();
        String token = todos(id, "atmcL" + id);
        JSONArray cards = JSON.parseObject(send(base + "/api/atmc/v1/backlog/list", "GET", null, token)).getJSONArray("response");
        assertEquals(List.of((id + 5) + "/bA/bP/true/true/0", (id + 7) + "/pA/pP/false/false/1"), cards.stream().map(o -> (JSONObject) o)
                .map(c -> c.getString("backlogId") + "/" + c.getString("tmActivityId") + "/" + c.getString("tmTaskId") + "/" + c.getString("hasAppPermission")
                        + "/" + c.getString("overdue") + "/" + c.getString("readCount")).collect(Collectors.toList()));
    }

    /** Counts: the portal's to-do quantities and the v2 to-do list count the user's to-do list (overdue, unread, due later, of a task type). */
    @Test
    void backlogQuantityCountsTodoList() throws Exception {
        long id = System.nanoTime();
        String token = todos(id, "atmcQ" + id);
        JSONArray groups = JSON.parseObject(send(base + "/api/atmc/v1/semc/backlogQuantity", "POST",
                "{\"groups\":[{\"groupCode\":\"groupByTaskType\",\"groupValue\":\"pA\"}]}", token)).getJSONArray("response");
        assertEquals("pA=1,complete=0,unreadComplete=0,advance=1,unreadAdvance=0,overdue=1,unreadOverdue=1,all=2", groups.stream().map(o -> (JSONObject) o)
                .map(g -> g.getString("groupValue") + "=" + g.getString("value")).collect(Collectors.joining(",")));
        assertEquals(2, JSON.parseObject(send(base + "/api/atmc/v2/backlog/todoList", "POST", "{}", token)).getJSONObject("response").getJSONArray("response").size());
    }

    /** A member's work items in a team's calendar are his BPM and PTM to-dos put into that calendar, all of them or the completed ones. */
    @Test
    void teamMemberCalendarWorkItems() throws Exception {
        long id = System.nanoTime();
        String member = "atmcC" + id;
        todos(id, member);
        String team = JSON.parseObject(send(base + "/api/atmc/v1/calendar/team/saveTeamMember", "POST",
                "{\"name\":\"todo-" + id + "\",\"members\":[{\"userId\":\"" + member + "\"}]}")).getJSONObject("response").getString("id");
        context.getBean(JdbcTemplate.class).update("INSERT INTO calendar_team_member_workitem (team_id, tenant_id, workitem_id, workitem_performer_id) "
                + "VALUES (?, 'atmcT', ?, ?), (?, 'atmcT', ?, ?), (?, 'atmcT', ?, ?)", team, id + 5, member, team, id + 6, member, team, id + 7, member);
        String list = base + "/api/atmc/v1/calendar/team/member/workitem/list?teamId=" + team + "&memberUserId=" + member;
        assertEquals(List.of(id + 5, id + 6, id + 7), JSON.parseObject(send(list, "GET", null)).getJSONArray("response").stream()
                .map(o -> ((JSONObject) o).getLong("backlogId")).collect(Collectors.toList()));
        assertEquals(List.of(id + 6), JSON.parseObject(send(list + "&completed=true", "GET", null)).getJSONArray("response").stream()
                .map(o -> ((JSONObject) o).getLong("backlogId")).collect(Collectors.toList()));
    }

    /** One's personal calendar lists one's BPM to-dos and the PTM to-dos atmc keeps for one (but hidden ones); completed: those ended or closed at PTM. */
    @Test
    void personalCalendarWorkItems() throws Exception {
        long id = System.nanoTime();
        String token = todos(id, "atmcP" + id);
        String team = JSON.parseObject(send(base + "/api/atmc/v1/calendar/team/queryAllTeam", "POST", "{}", token)).getJSONArray("response").stream()
                .map(o -> (JSONObject) o).filter(o -> o.getIntValue("type") == 0).findFirst().orElseThrow().getString("id");
        String list = base + "/api/atmc/v1/calendar/team/member/workitem/list?teamId=" + team;
        assertEquals(List.of(id + 5, id + 6, id + 7, id + 8), JSON.parseObject(send(list, "GET", null, token)).getJSONArray("response").stream()
                .map(o -> ((JSONObject) o).getLong("backlogId")).collect(Collectors.toList()));
        assertEquals(List.of(id + 6, id + 8), JSON.parseObject(send(list + "&completed=true", "GET", null, token)).getJSONArray("response").stream()
                .map(o -> ((JSONObject) o).getLong("backlogId")).collect(Collectors.toList()));
    }

    /**
     * The to-dos of a user signed in at IAM (his token): a BPM flow card (id + 1) of project bP with node bA (plan end yesterday), its open work
     * item id + 5 and completed id + 6; PTM to-dos of card id + 9 (project pP, task pA): id + 7 (due in two days, read), id + 8 which PTM has
     * closed, hidden id + 10.
     */
    private String todos(long id, String user) throws Exception {
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        db.update("INSERT INTO task (id, tenant_id, tm_task_id, name, main_task_id) VALUES (?, 'atmcT', 'bP', 'proj', 0), (?, 'atmcT', 'bP', 'flow', ?)", id, id + 1, id);
        db.update("INSERT INTO bpm_process (id, task_id, process_serial_number, tenant_id) VALUES (?, ?, ?, 'atmcT')", id + 2, id + 1, "bS" + id);
        db.update("INSERT INTO bpm_activity (id, bpm_process_id, activity_id, activity_name, state, plan_end_time) VALUES (?, ?, 'bA', '审核', 1, NOW() - INTERVAL 1 DAY)",
                id + 3, id + 2);
        db.update("INSERT INTO bpm_activity_step (id, activity_id, tenant_id) VALUES (?, ?, 'atmcT')", id + 4, id + 3);
        db.update("INSERT INTO bpm_activity_workitem (id, activity_step_id, performer_id, state, create_time, closed_time) VALUES (?, ?, ?, 1, NOW(), NULL), "
                + "(?, ?, ?, 3, NOW() + INTERVAL 1 SECOND, NOW())", id + 5, id + 4, user, id + 6, id + 4, user);
        db.update("INSERT INTO ptm_project_card (id, tenant_id, project_code) VALUES (?, 'atmcT', 'pP')", id + 9);
        db.update("INSERT INTO ptm_backlog (backlog_id, tenant_id, performer_id, project_card_id, task_def_code, closed, create_time, plan_end_time, read_count, hide) "
                + "VALUES (?, 'atmcT', ?, ?, 'pA', 0, NOW(), NOW() + INTERVAL 2 DAY, 1, NULL), (?, 'atmcT', ?, ?, 'pA', 0, NOW(), NOW() + INTERVAL 2 DAY, 0, 0), "
                + "(?, 'atmcT', ?, ?, 'pA', 0, NOW(), NOW() + INTERVAL 2 DAY, 0, 1)", id + 7, user, id + 9, id + 8, user, id + 9, id + 10, user, id + 9);
        register("backlog", Map.of("id", id + 8, "closed", true));
        return signIn(user);
    }

    /** The to-dos of a project card are its open PTM backlogs (by-project-card), each with its performer's IM account when IM
     * knows him (signed in at IAM); closed ones and those of other cards are left out. */
    @Test
    void projectCardTasksFromPtm() throws Exception {
        long card = System.nanoTime();
        register("backlog", Map.of("id", card + 1, "projectCardId", card, "closed", true));
        register("backlog", Map.of("id", card + 2, "projectCardId", card + 9, "performerId", "atmcU"));
        JSONObject answer = JSON.parseObject(send(base + "/api/atmc/v1/project/tasks/" + card, "GET", null));
        assertEquals(List.of(200, 0), List.of(answer.getIntValue("status"), answer.getJSONArray("response").size()), answer.toJSONString());
        register("backlog", Map.of("id", card + 3, "projectCardId", card, "closed", false, "performerId", "atmcU", "taskName", "审核"));
        register("backlog", Map.of("id", card + 4, "projectCardId", card, "performerId", "atmcN" + card, "taskName", "审核"));
        JSONArray rows = JSON.parseObject(send(base + "/api/atmc/v1/project/tasks/" + card, "GET", null)).getJSONArray("response");
        assertEquals(List.of((card + 3) + "/atmcU/审核/atmcT_atmcU", (card + 4) + "/atmcN" + card + "/审核/null"), rows.stream().map(row -> (JSONObject) row)
                .map(row -> row.getString("backlogId") + "/" + row.getString("performerId") + "/" + row.getString("taskName") + "/" + row.getString("neteaseImAccId")).sorted()
                .collect(Collectors.toList()), rows.toJSONString());
    }

    /** Force-closing a project card closes it in PTM and locally, with the card PTM started from one of its to-dos. */
    @Test
    void forceCloseProjectCardClosesChildCard() throws Exception {
        long id = System.nanoTime(), child = id + 2;
        register("projectCard", Map.of("id", id));
        register("backlog", Map.of("id", id + 1, "projectCardId", id));
        register("projectCard", Map.of("id", child, "backlogId", id + 1));
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        db.update("INSERT INTO ptm_project_card (id, tenant_id, state) VALUES (?, 'atmcT', 1), (?, 'atmcT', 1)", id, child);
        send(base + "/api/atmc/v1/data/projectcard/forceclose", "POST", "{\"projectCardId\":" + id + ",\"tenantId\":\"atmcT\"}");
        assertEquals(List.of(3, 3), db.queryForList("SELECT state FROM ptm_project_card WHERE id IN (?, ?) ORDER BY id", Integer.class, id, child));
    }

    /** the token of a user signed in to atmcT at the platform's IAM */
    private static String signIn(String userId) throws Exception {
        return signIn("atmcT", userId);
    }

    private static String signIn(String tenantId, String userId) throws Exception {
        return JSON.parseObject(send(platform + "/api/iam/v2/identity/login", "POST",
                JSON.toJSONString(Map.of("tenantId", tenantId, "userId", userId, "passwordHash", "h", "identityType", "token")))).getString("token");
    }

    private static void register(String kind, Map<String, Object> record) throws Exception {
        send(ptm + "api/ptm/stub/records/" + kind, "POST", JSON.toJSONString(record));
    }

    /** The importance of a PTM to-do and of a PTM project card is kept as their favorite, and a read adds one to their read count. */
    @Test
    void importanceAndReadCountOfPtmTodoAndCard() throws Exception {
        long id = System.nanoTime();
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        db.update("INSERT INTO ptm_project_card (id, tenant_id, read_count, favorite) VALUES (?, 'atmcT', 0, 0)", id);
        db.update("INSERT INTO ptm_backlog (backlog_id, tenant_id, performer_id, read_count, favorite) VALUES (?, 'atmcT', 'atmcU', 0, 0)", id + 1);
        send(base + "/api/atmc/v1/task/" + id + "/importance/1", "POST", null);
        send(base + "/api/atmc/v1/backlog/" + (id + 1) + "/importance/1", "POST", null);
        send(base + "/api/atmc/v1/task/readCount/" + id, "GET", null);
        send(base + "/api/atmc/v1/backlog/readCount/" + (id + 1), "GET", null);
        assertEquals("1/1/1/1", await(() -> db.queryForList("SELECT CONCAT(c.favorite, '/', c.read_count, '/', b.favorite, '/', b.read_count) FROM ptm_project_card c "
                + "JOIN ptm_backlog b ON b.backlog_id = ? WHERE c.id = ? AND b.read_count > 0", String.class, id + 1, id)));
    }

    /** The card of a PTM to-do pushed to its performer's clients is named after its task and its node (taskName, taskDefName). */
    @Test
    void backlogMessagePushesNamedCard() throws Exception {
        long id = System.nanoTime();
        register("workItem", Map.of("id", id, "createType", 0, "taskId", id));
        String message = "{\"type\":\"backlog\",\"operation\":\"ADD\",\"user\":{\"userId\":\"atmcU\",\"tenantId\":\"atmcT\",\"token\":\"" + AtmcJobsTest.token + "\"},"
                + "\"data\":{\"backlog\":{\"backlogId\":%d,\"workItemId\":%d,\"taskId\":%d,\"performerId\":\"atmcU\",\"taskName\":\"采购单N7\",\"taskDefName\":\"审核N7\",\"closed\":false}}}";
        context.getBean(RabbitTemplate.class).convertAndSend("athena.ptm.message", "athena.ptm.message.atmc", String.format(message, id, id, id));
        assertEquals("采购单N7/审核N7", await(() -> JSON.parseObject(send(platform + "/api/aim/v2/send/message/to/client?tenantId=atmcT&userId=atmcU", "GET", null))
                .getJSONArray("response").stream().map(pushed -> JSON.parseObject(((JSONObject) pushed).getString("jsonContent"))).filter(card -> card.getLongValue("backlogId") == id)
                .map(card -> card.getString("name") + "/" + card.getString("tmActivityName")).collect(Collectors.toList())));
    }

    /** A submit from the project-detail page gives each to-do (work item) the business unit and bpm data PTM holds for it (its task record,
     * the task's variables) and runs through atdm's merged submit. */
    @Test
    void submitProjectDetailThroughAtdmMerge() throws Exception {
        atdm.ready("/api/env");
        long id = System.nanoTime();
        register("workItem", Map.of("id", id, "backlogId", id + 1, "performerId", "atmcU", "activityId", id, "taskId", id));
        register("task", Map.of("id", id, "businessUnit", Map.of("eoc_company_id", "C1"), "data", Map.of("item_no", "I-1")));
        String submit = "{\"action\":{\"category\":\"UIBOT\",\"actionId\":\"composite-action\",\"executeContext\":{\"pageCode\":\"project-detail\",\"backlogId\":%d,"
                + "\"dataFrom\":\"PTM\",\"bpmData\":{},\"businessUnit\":{},\"tmActivityId\":\"a1\",\"tmProjectId\":\"p1\"}},"
                + "\"data\":{\"item\":[{\"item_no\":\"I-1\",\"activity__backLog__data\":{\"backlogId\":%d}}]}}";
        JSONObject answer = JSON.parseObject(send(base + "/api/atmc/v1/action/submit", "POST", String.format(submit, id, id)));
        assertTrue(answer.getJSONObject("response") != null && answer.getJSONObject("response").getBooleanValue("completed"), answer.toJSONString());
    }

    /** A project-detail submit with a cross-BK withdraw (task engine) goes through atdm's mergeTaskCrossBk and completes; one with a task-return
     * action goes to atdm's returnTask, which holds no executor of it: its refusal is passed on (PTM allowing both). */
    @Test
    void submitCrossBkWithdrawAndReturnThroughAtdm() throws Exception {
        atdm.ready("/api/env");
        long id = System.nanoTime();
        register("workItem", Map.of("id", id, "backlogId", id + 1, "performerId", "atmcU", "activityId", id, "taskId", id));
        String submit = "{\"action\":{\"category\":\"UIBOT\",\"actionId\":\"composite-action\",\"paras\":{},\"attachActions\":[%s],\"executeContext\":{\"pageCode\":"
                + "\"project-detail\",\"backlogId\":%d,\"dataFrom\":\"PTM\",\"tmActivityId\":\"a1\",\"tmProjectId\":\"p1\"}},"
                + "\"data\":{\"item\":[{\"item_no\":\"I-1\",\"activity__backLog__data\":{\"backlogId\":%d,\"workitemList\":[{\"workitemId\":%d}]}}]}}";
        JSONObject withdraw = JSON.parseObject(send(base + "/api/atmc/v1/action/submit", "POST", String.format(submit, "{\"category\":\"TaskEngine\","
                + "\"actionId\":\"uibot_task_withdraw_cross_bk\",\"serviceId\":{\"name\":\"task-withdraw-cross-bk\"},\"paras\":{}}", id, id, id)));
        assertTrue(withdraw.getJSONObject("response") != null && withdraw.getJSONObject("response").getBooleanValue("completed"), withdraw.toJSONString());
        assertEquals("api/atdm/v1/action/submit/returnTask:exception.can.not.deal.actionUIBOT:task-return", JSON.parseObject(send(base + "/api/atmc/v1/action/submit",
                "POST", String.format(submit, "{\"category\":\"UIBOT\",\"actionId\":\"task-return\"}", id, id, id))).getString("errorMessage"));
    }

    /** A PTM backlog CLOSE message of a to-do terminated (sub-state 220) tells the person in charge of its project (AIM message). */
    @Test
    void backlogCloseMessageTellsPersonInCharge() throws Exception {
        long id = System.nanoTime();
        String charge = "atmcK" + id;
        register("projectCard", Map.of("id", id, "tenantId", "atmcT", "personInCharge", charge, "projectDefCode", "cp"));
        register("project", Map.of("id", id + 1, "projectCardId", id, "personInCharge", charge, "projectName", "采购", "endTime", "2099-01-01T00:00:00"));
        register("task", Map.of("id", id + 2, "taskDefCategory", "APPROVAL"));
        register("workItem", Map.of("id", id + 4, "createType", 0, "taskId", id + 2));
        register("backlog", Map.of("id", id + 3, "taskName", "审核单", "taskDefName", "审核", "closedTime", "2026-12-01T08:00:00", "subState", 220));
        String message = "{\"type\":\"backlog\",\"operation\":\"CLOSE\",\"user\":{\"userId\":\"atmcU\",\"tenantId\":\"atmcT\",\"token\":\"" + AtmcJobsTest.token + "\"},"
                + "\"data\":{\"backlog\":{\"backlogId\":%d,\"projectId\":%d,\"taskId\":%d,\"workItemId\":%d,\"performerId\":\"atmcU\",\"closed\":true}}}";
        context.getBean(RabbitTemplate.class).convertAndSend("athena.ptm.message", "athena.ptm.message.atmc", String.format(message, id + 3, id + 1, id + 2, id + 4));
        assertEquals(charge, await(() -> received("/api/aim/v2/user/message", charge, id + 3)));
    }

    /** The v1 panel of a PTM card gives the card as its task and the task blocks of its phases as the nodes of its route, the
     * one of a route of it that route. */
    @Test
    void v1PanelOfPtmCard() throws Exception {
        long card = System.nanoTime();
        String project = "ptmV1" + card;
        MongoClients.create("mongodb://localhost:27017").getDatabase("datamap").getCollection("project")
                .insertOne(new Document(Map.of("code", project, "name", "采购", "merge", false, "version", "2.0", "tenantId", "SYSTEM")));
        register("projectCard", Map.of("id", card, "tenantId", "atmcT", "personInCharge", "atmcU", "projectDefCode", project, "state", 1,
                "phases", List.of(Map.of("code", "ph1", "name", "审核段", "taskCodes", List.of(project + "A")))));
        register("task", Map.of("id", card + 1, "projectCardId", card, "taskDefCode", project + "A", "taskName", "审核", "state", 1,
                "planEndTime", "2099-01-01T00:00:00"));
        JSONObject main = JSON.parseObject(send(base + "/api/atmc/v1/task/panel/getMainTaskEnginePanelInfo?taskId=" + card, "GET", null)).getJSONObject("response");
        assertEquals(List.of(card, "审核"), List.of(main.getJSONObject("task").getLong("id"),
                main.getJSONObject("route").getJSONObject("selectRoute").getJSONArray("activities").getJSONObject(0).getString("name")), main.toJSONString());
        JSONObject route = JSON.parseObject(send(base + "/api/atmc/v1/task/panel/getTaskEnginePanelInfo?taskId=" + card + "&routeId=" + (card + 5), "GET", null))
                .getJSONObject("response").getJSONObject("route");
        assertEquals(card + 5, route.getJSONObject("selectRoute").getLongValue("routeId"), route.toJSONString());
    }
}

/*
 * Boots the module host application in-process on a free port, with a GreenMail SMTP server on a
 * second free port, after dropping its two MariaDB databases, then logs in to the token service on
 * port 9999 and seeds both databases before any test runs. Tests reach the standard REST routes
 * through call, which asserts an envelope status of 200, or the EAI routes through eai and
 * eaiParameter, which wrap the input in std_data. Some tests also read results back over JDBC,
 * from the mail server or from a local Neo4j server. All tests share the static base URL, token,
 * mail server and seeded rows, and several add or change rows that stay in place for later tests;
 * no order between test methods is declared.
 */
package com.drarenor.athena.dtdapp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.DWModuleHostApplication;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import javax.mail.internet.MimeMessage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * dtdapp started as its users start it (the DW host of stubs/dap with its application.yml, test databases dtdapp_test and
 * zentao_test), called over HTTP with a token of the IAM stand-in (stubs/platform, port 9999). Zentao rows belong to the
 * issue tracker, an outside system, so the test inserts them; st_employee likewise comes from the outside employee master.
 */
class DtdappJobsTest {

    /**
     * Pinned to HTTP/1.1 so plain-http requests are sent without the HTTP/2 upgrade attempt the
     * JDK client otherwise makes; one client is reused by every request in the class.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    /**
     * Server URL with no database; sql appends the database name, so sql("") connects with none
     * selected, which the drop statements need.
     */
    private static final String DB = "jdbc:mariadb://localhost:3306/";
    /**
     * Set once in start from the chosen port; every route URL is built on it.
     */
    private static String base;
    /**
     * Sent as the token header by call, eai and the multipart upload; a null login result stops
     * setup at the assertNotNull.
     */
    private static String token;
    /**
     * Started once and never stopped here; opinions reads every message it has received so far.
     */
    private static GreenMail mail;

    /**
     * Runs once for the whole class, so the application, mail server and seed data outlive each
     * single test.
     */
    @BeforeAll
    static void start() throws Exception {
        // Binding port 0 lets the OS pick a free port; the socket is closed at once so the
        // application can bind the same port.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // A second probe socket picks the SMTP port; GreenMail binds it only on start, after this
        // socket is closed.
        try (ServerSocket socket = new ServerSocket(0)) {
            mail = new GreenMail(new ServerSetup(socket.getLocalPort(), "localhost", ServerSetup.PROTOCOL_SMTP));
        }
        mail.start();
        // Dropping both databases makes each run start from nothing; the datasource URLs passed
        // below carry createDatabaseIfNotExist=true, so the table statements further down can only
        // run after main has brought the databases back.
        sql("", "drop database if exists zentao_test", "drop database if exists dtdapp_test");
        // Overrides the server port, the mail port the application sends to and both datasource
        // URLs, so the application talks to this run's mail server and test databases.
        DWModuleHostApplication.main(new String[]{"--server.port=" + port, "--spring.mail.port=" + mail.getSmtp().getPort(),
                "--spring.datasource.url=" + DB + "dtdapp_test?createDatabaseIfNotExist=true",
                "--ztdata.spring.datasource.url=" + DB + "zentao_test?createDatabaseIfNotExist=true"});
        base = "http://localhost:" + port;
        // Login carries no token header; the answer's token field becomes the credential for every
        // later call.
        token = JSON.parseObject(send("http://localhost:9999/api/iam/v2/identity/login", "POST", null,
                Map.of("tenantId", "dtdT", "userId", "dtdU", "passwordHash", "h", "identityType", "token"))).getString("token");
        assertNotNull(token);
        // Seeds the tracker tables: department 7001 with child 7002; program 8001 over 8002 over
        // project 8003; program 394900 over project 8004; ann in 7002 as dev, bob in 7001 as qa;
        // T1 in 8004 (8 estimated, 4 consumed) and T2 in 8003 (5, 5), with T2 finished by ann.
        // Stages 8005 (milestone) and 8006 sit under 8004; efforts of 3 and 1 hours fall on 8004
        // and 2 on 8003; scores give ann 10 and 5, bob 10. Paths list every ancestor id between
        // commas.
        sql("zentao_test", "delete from zt_dept", "delete from zt_project", "delete from zt_user", "delete from zt_task",
                "insert into zt_dept (id, name, parent, path, grade) values (7001, 'R&D', 0, ',7001,', 1), (7002, 'Team A', 7001, ',7001,7002,', 2)",
                "insert into zt_project (id, type, parent, path, grade, name) values (8001, 'program', 0, ',8001,', 1, 'Platform'),"
                        + " (8002, 'program', 8001, ',8001,8002,', 2, 'Sub'), (8003, 'project', 8002, ',8001,8002,8003,', 3, 'P1'),"
                        + " (394900, 'program', 0, ',394900,', 1, 'Dev centre'), (8004, 'project', 394900, ',394900,8004,', 2, 'P2')",
                "insert into zt_user (dept, account, realname, role) values (7002, 'ann', 'Ann', 'dev'), (7001, 'bob', 'Bob', 'qa')",
                "insert into zt_task (project, name, estimate, consumed, `left`, estStarted, deadline, assignedTo) values"
                        + " (8004, 'T1', 8, 4, 4, '2026-01-05', '2026-01-20', 'ann'), (8003, 'T2', 5, 5, 0, '2026-01-05', '2026-01-20', 'ann')",
                "delete from zt_effort", "delete from zt_score",
                "insert into zt_project (id, type, project, parent, path, grade, name, milestone, begin) values"
                        + " (8005, 'stage', 8004, 8004, ',394900,8004,8005,', 3, 'M1', '1', '2026-01-10'), (8006, 'stage', 8004, 8004, ',394900,8004,8006,', 3, 'S2', '0', '2026-01-11')",
                "update zt_task set finishedBy = 'ann', finishedDate = '2026-01-18 10:00:00' where name = 'T2'",
                "insert into zt_effort (objectType, objectID, project, account, date, consumed) values"
                        + " ('task', 0, 8004, 'ann', '2026-01-06', 3), ('task', 0, 8004, 'ann', '2026-01-09', 1), ('task', 0, 8003, 'ann', '2026-01-06', 2)",
                "insert into zt_score (account, score, time) values ('ann', 10, '2026-03-02'), ('ann', 5, '2026-01-02'), ('bob', 10, '2026-03-05')");
        // Recipient 51 carries the account the token was issued for, so that user reads opinions
        // sent to 51; dept_email gets two addresses and one empty entry.
        sql("dtdapp_test", "delete from anonymous_opinions_info", "delete from recipient_info", "delete from dept_email",
                "insert into recipient_info (recipient_id, recipient_account, recipient_name, email_address) values (51, 'dtdU', 'Dtd', 'dtd@x'), (52, 'other', 'Other', 'o@x')",
                "insert into dept_email (email) values ('sm1@x'), ('sm2@x'), ('')");
        // Two newcomers on probation: 61 has a tutor, a first-week summary 71 with one plan, a
        // mentor rating with a JSON attachment, and one goal; 62 has a different manager and
        // tutor, is_apply_account 0 and a 6-month term.
        sql("dtdapp_test", "delete from new_employees_review_detail", "delete from summary_one_week_details", "delete from new_employees_review_mentor",
                "delete from probationary_period_goals", "delete from probationary_period_plans",
                "insert into new_employees_review_detail (new_employees_review_detail_id, owner_emp_no, owner_emp_name, owner_emp_email, manager_email,"
                        + " tutor_email, employee_status, employment_date, is_apply_account, probationary_period_term) values"
                        + " (61, 'N1', 'Nia', 'nia@x', 'boss@x', 'tutor@x', 'probation', '2026-11-02', 1, '3'),"
                        + " (62, 'N2', 'Ned', 'ned@x', 'other@x', 'tutor2@x', 'probation', '2026-11-09', 0, '6')",
                "insert into summary_one_week_details (summary_one_week_details_id, new_employees_review_detail_id, trial_period_goal, is_familiar_with_process)"
                        + " values (71, 61, 'learn the stack', 1)",
                "insert into probationary_period_plans (summary_one_week_details_id, plan_category, project_name) values (71, 'study', 'Onboarding')",
                "insert into new_employees_review_mentor (new_employees_review_detail_id, rating_one_week, attachment_one_week) values"
                        + " (61, 8, '{\"data\":[{\"id\":\"f9\"}]}')",
                "insert into probationary_period_goals (new_employees_review_detail_id, goal_id, goal_category, project_name, weight) values (61, 1, 'delivery', 'Kanban', 0.6)");
        // Clears procurement and entry tables and seeds one organization whose supervisor is E1,
        // with employees E1 and E2 in it; employeeInit counts on exactly these two.
        sql("dtdapp_test", "delete from purchase_info", "delete from commodity_info", "delete from commodity_attachment",
                "delete from employee_entry_info", "delete from st_employee", "delete from st_organization",
                "insert into st_organization (org_no, org_supervisor_id, org_supervisor) values ('O1', 'E1', 'Boss')",
                "insert into st_employee (employee_no, employee_name, email, org_no) values ('E1', 'Boss', 'b@x', 'O1'), ('E2', 'Ann', 'a@x', 'O1')");
    }

    /**
     * Opens a new connection per call and runs the statements in order on one Statement; the first
     * failing statement throws and the rest of that call is skipped.
     */
    private static void sql(String db, String... statements) throws Exception {
        // Every statement commits on its own under JDBC's default auto-commit, so rows seeded here
        // are visible to the application at once.
        try (Connection c = DriverManager.getConnection(DB + db, "athena", "athena"); Statement s = c.createStatement()) {
            for (String statement : statements) {
                s.execute(statement);
            }
        }
    }

    /**
     * Always declares a JSON content type; a null body sends an empty body, otherwise fastjson
     * serializes the object, so Maps and Lists become JSON objects and arrays.
     */
    private static String send(String url, String method, String tokenHeader, Object body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(JSON.toJSONString(body)));
        // Without a token no routerKey is sent either; the login, metadata upload and anonymous
        // opinion go this way.
        if (tokenHeader != null) {
            request.header("token", tokenHeader).header("routerKey", "dtdT");
        }
        // Returns the raw body whatever the HTTP status code is; callers judge success by the
        // status field inside the JSON.
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /**
     * A null body selects GET, anything else POST, so GET routes carry their arguments in the path
     * as a query string.
     */
    private static Object call(String path, Object body) throws Exception {
        JSONObject res = JSON.parseObject(send(base + "/restful/standard/dtdapp/" + path, body == null ? "GET" : "POST", token, body));
        // The envelope itself is the failure message, so a failing call shows the server's error
        // text.
        assertEquals(200, res.getIntValue("status"), res.toJSONString());
        return res.get("response");
    }

    /** hello answers its greeting. */
    @Test
    void helloWorld() throws Exception {
        // The response field holds the plain greeting string.
        assertEquals("dtdapp welcome", call("helloWorld", null));
    }

    /** The department tree below the given department, children nested under their parent. */
    @Test
    void queryDeptList() throws Exception {
        // Department 7001 comes back as one root node; its child 7002 is nested under children.
        JSONArray depts = (JSONArray) call("board/dept/queryDeptList", Map.of("deptId", 7001));
        assertEquals(1, depts.size(), depts.toJSONString());
        assertEquals("Team A", depts.getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("name"));
        // An id absent from zt_dept yields an empty array rather than an error.
        assertEquals(0, ((JSONArray) call("board/dept/queryDeptList", Map.of("deptId", 7999))).size());
    }

    /** The program tree under a program; projects are left out. */
    @Test
    void queryProgramList() throws Exception {
        // 8001 comes back as one root whose first child is 8002; project 8003 sits under 8002 in
        // the seed.
        JSONArray programs = (JSONArray) call("board/program/queryProgramList", Map.of("programId", 8001));
        assertEquals(1, programs.size(), programs.toJSONString());
        assertEquals("Sub", programs.getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("name"));
    }

    /** Tasks of the department's users in the default program's projects within the dates; users without tasks count too. */
    @Test
    void queryTaskListByDept() throws Exception {
        // 7001 covers bob directly and ann through child 7002, giving personNum 2; only ann has
        // role dev, so devNum is 1.
        JSONObject res = (JSONObject) call("board/task/queryTaskListByDept",
                Map.of("deptId", 7001, "startTime", "2026-01-01", "endTime", "2026-01-31"));
        JSONObject summary = res.getJSONObject("taskSummary");
        assertEquals(2, summary.getIntValue("personNum"), res.toJSONString());
        assertEquals(1, summary.getIntValue("devNum"));
        // Only T1 counts: it belongs to 8004 under program 394900, while T2 in 8003 under 8001 is
        // left out, giving estimate 8 and consumed 4.
        assertEquals(8, summary.getIntValue("totalEstimate"));
        assertEquals(4, summary.getIntValue("totalConsumed"));
        // A month with no task in range still returns a summary, with estimate 0.
        JSONObject outside = (JSONObject) call("board/task/queryTaskListByDept",
                Map.of("deptId", 7001, "startTime", "2026-03-01", "endTime", "2026-03-31"));
        assertEquals(0, outside.getJSONObject("taskSummary").getIntValue("totalEstimate"));
    }

    /** Kanban: the board's JSON bodies reach the handlers as sent: a project's story counts, the program's products, a page of a product's stories, a project's stories with their bugs, a department's users. */
    @Test
    void kanbanBoard() throws Exception {
        // Product 9501 with plan 9601; story 9801 is active, priority 1, planned and assigned to
        // ann, 9802 closed, priority 2, unplanned; both belong to project 8004, and 9801 has one
        // resolved bug in stage 8005.
        sql("zentao_test", "delete from zt_product", "delete from zt_story", "delete from zt_projectstory", "delete from zt_productplan",
                "insert into zt_product (id, name, status) values (9501, 'Board', 'normal')",
                "insert into zt_productplan (id, product, end) values (9601, 9501, '2026-03-01')",
                "insert into zt_story (id, product, plan, title, status, pri, assignedTo) values (9801, 9501, '9601', 'S1', 'active', 1, 'ann'),"
                        + " (9802, 9501, '', 'S2', 'closed', 2, 'bob')",
                "insert into zt_projectstory (project, product, story) values (8004, 9501, 9801), (8004, 9501, 9802)",
                "delete from zt_bug", "insert into zt_bug (story, execution, status) values (9801, 8005, 'resolved')");
        // Request keys are snake_case and the values mixed strings, numbers and booleans; the
        // handler has to accept this body as sent.
        JSONObject project = ((JSONObject) call("board/project/getProjectByProgramAndProject",
                Map.of("project_id", "8004", "page", 1, "size", 10, "isShowAll", true))).getJSONArray("project").getJSONObject(0);
        // Two stories link to 8004; only 9802 is closed, giving one completed.
        assertEquals(2, project.getIntValue("total_demand"), project.toJSONString());
        assertEquals(1, project.getIntValue("completed_demand"));
        // 9501 is reached from program 394900 through project 8004 in zt_projectstory.
        JSONArray products = (JSONArray) call("board/product/getProductByProgram", Map.of("id", "394900", "isShowAll", true));
        assertEquals("Board", products.getJSONObject(0).getString("name"), products.toJSONString());
        // Descending priority puts 9802 (pri 2) before 9801 (pri 1).
        JSONArray stories = ((JSONObject) call("board/story/getStoryByProduct", Map.of("product_id", "9501", "page", 1, "size", 10,
                "pri_sort", "descend"))).getJSONArray("project");
        assertEquals(List.of("9802", "9801"), stories.stream().map(s -> ((JSONObject) s).getString("id")).collect(java.util.stream.Collectors.toList()));
        // The second story, 9801, carries its plan's end and its assignee's real name in place of
        // the account.
        assertEquals("2026-03-01", stories.getJSONObject(1).getString("plan_end"));
        assertEquals("Ann", stories.getJSONObject(1).getString("assignedTo"));
        // project_id is sent as a JSON array here, unlike the string used above.
        JSONArray projectStories = ((JSONObject) call("board/story/getStoryByProject", Map.of("project_id", List.of(8004), "story_status", "all",
                "id_sort", "ascend"))).getJSONArray("project");
        // Ascending id puts 9801 first, the story with the single seeded bug.
        assertEquals(1, projectStories.getJSONObject(0).getIntValue("associated_bugs_number"), projectStories.toJSONString());
        // 7002 is the department seeded for ann, the only user in it.
        assertEquals("ann", ((JSONArray) call("board/user/queryUserList", Map.of("userId", 7002))).getJSONObject(0).getString("account"));
    }

    /** Kanban: a closed project lists no sprints while closed projects are hidden. */
    @Test
    void sprintsOfClosedProject() throws Exception {
        // The closed project stays in zentao_test for the rest of the run.
        sql("zentao_test", "insert into zt_project (id, type, parent, path, grade, name, status) values (8009, 'project', 0, ',8009,', 1, 'P9', 'closed')");
        // isShowAll false with the id of a closed project yields an empty list.
        assertEquals(0, ((JSONArray) call("board/story/getSprintByProject", Map.of("id", List.of("8009"), "isShowAll", false))).size());
    }

    /** One entry per employee, the organization's supervisor as manager; a second run creates none. */
    @Test
    void employeeInit() throws Exception {
        // Two employees with batchSize 1 still give two created entries.
        assertEquals(2, call("employee/init", Map.of("batchSize", 1)));
        // The second run finds both entries already there and creates none; an empty body is
        // accepted.
        assertEquals(0, call("employee/init", Map.of()));
    }

    /**
     * Wraps the parameter as std_data.parameter and returns the whole answer unchecked, so rule
     * tests can read status and errorMessage.
     */
    private static JSONObject eai(String id, Object parameter) throws Exception {
        return JSON.parseObject(send(base + "/restful/eai/" + id, "POST", token, Map.of("std_data", Map.of("parameter", parameter))));
    }

    /**
     * Success means std_data is present and its execution code is the string "0"; only then is the
     * parameter block returned.
     */
    private static JSONObject eaiParameter(String id, Object parameter) throws Exception {
        JSONObject res = eai(id, parameter);
        assertNotNull(res.getJSONObject("std_data"), res.toJSONString());
        assertEquals("0", res.getJSONObject("std_data").getJSONObject("execution").getString("code"), res.toJSONString());
        return res.getJSONObject("std_data").getJSONObject("parameter");
    }

    /** An entry record is created with its report attachment, updated and read back; an emp_no is created once. */
    @Test
    void employeeEntryInfo() throws Exception {
        // The attachment is a nested object holding a data list of file ids, the shape read back
        // below.
        eaiParameter("demo.employee.entry.info.create", Map.of("employee_entry_info", List.of(Map.of("emp_no", "E7", "emp_name", "Eve",
                "entry_date", "2026-11-02", "report_attachment", Map.of("data", List.of(Map.of("id", "f7")))))));
        // The update addresses the record by emp_no alone.
        eaiParameter("demo.employee.entry.info.update", Map.of("employee_entry_info", List.of(Map.of("emp_no", "E7", "task_status", "approved"))));
        JSONObject entry = eaiParameter("demo.employee.entry.info.get", Map.of("emp_no", List.of("E7"))).getJSONArray("employee_entry_info").getJSONObject(0);
        assertEquals("Eve", entry.getString("emp_name"), entry.toJSONString());
        assertEquals("approved", entry.getString("task_status"));
        assertEquals("f7", entry.getJSONObject("report_attachment").getJSONArray("data").getJSONObject(0).getString("id"));
        // A second create with the same emp_no is refused with a message naming it; the other
        // fields don't matter.
        assertEquals("emp_no E7 already exists", eai("demo.employee.entry.info.create",
                Map.of("employee_entry_info", List.of(Map.of("emp_no", "E7")))).getString("errorMessage"));
    }

    /** A purchase order with its commodity line and attachment is created, answered by the supplier, and read back. */
    @Test
    void procurement() throws Exception {
        // One commodity line for supplier S1: 10 units at 2.5, with one attachment entry.
        Map<String, Object> line = Map.of("commodity_cod", "C1", "commodity_name", "Bolt", "supplier_no", "S1", "purchase_qty", 10,
                "purchase_price", 2.5, "attachment", Map.of("data", List.of(Map.of("id", "f1", "name", "spec.pdf", "size", "12"))));
        // The order and its commodity line are created in one call, the line nested under
        // commodity_info.
        eaiParameter("dtdapp.procurement.detail.create", Map.of("purchase_info",
                List.of(Map.of("purchase_no", "PO1", "purchase_name", "Bolts", "purchase_status", "open", "commodity_info", List.of(line)))));
        // The supplier lookup finds the line by supplier_no and returns its attachment with it.
        JSONArray offers = eaiParameter("dtdapp.supplier.commodity.get", Map.of("supplier_no", "S1")).getJSONArray("commodity_info");
        assertEquals(1, offers.size(), offers.toJSONString());
        assertEquals("spec.pdf", offers.getJSONObject(0).getJSONObject("attachment").getJSONArray("data").getJSONObject(0).getString("name"));
        // The supplier's answer is keyed by purchase_no and commodity_cod, and sets only
        // supplier_qty and abnormal_status.
        eaiParameter("dtdapp.supplier.commodity.update", Map.of("commodity_info",
                List.of(Map.of("purchase_no", "PO1", "commodity_cod", "C1", "supplier_qty", 8, "abnormal_status", "short"))));
        JSONObject order = eaiParameter("dtdapp.procurement.detail.get", Map.of("purchase_no", List.of("PO1"))).getJSONArray("purchase_info").getJSONObject(0);
        // Order status and purchase_qty keep their created values after the supplier's update.
        assertEquals("open", order.getString("purchase_status"));
        JSONObject commodity = order.getJSONArray("commodity_info").getJSONObject(0);
        assertEquals(8, commodity.getIntValue("supplier_qty"));
        assertEquals(10, commodity.getIntValue("purchase_qty"));
        assertEquals("short", commodity.getString("abnormal_status"));
    }

    /** Procurement rules: a purchase_no is required and unique, updates need an existing order or line, a supplier lookup needs supplier_no. */
    @Test
    void procurementRules() throws Exception {
        // An order without purchase_no fails with status 500.
        assertEquals(500, eai("dtdapp.procurement.detail.create", Map.of("purchase_info", List.of(Map.of("purchase_name", "x")))).getIntValue("status"));
        eaiParameter("dtdapp.procurement.detail.create", Map.of("purchase_info", List.of(Map.of("purchase_no", "PO2"))));
        // PO2 now exists, so the same purchase_no is refused with a message naming it.
        JSONObject twice = eai("dtdapp.procurement.detail.create", Map.of("purchase_info", List.of(Map.of("purchase_no", "PO2"))));
        assertEquals("purchase_no PO2 already exists", twice.getString("errorMessage"), twice.toJSONString());
        // Updating an order that was never created fails.
        assertEquals(500, eai("dtdapp.procurement.detail.update", Map.of("purchase_info", List.of(Map.of("purchase_no", "PO9")))).getIntValue("status"));
        // PO2 exists but has no line C9, so the supplier update fails.
        assertEquals(500, eai("dtdapp.supplier.commodity.update", Map.of("commodity_info",
                List.of(Map.of("purchase_no", "PO2", "commodity_cod", "C9", "supplier_qty", 1)))).getIntValue("status"));
        // A supplier lookup without supplier_no fails.
        assertEquals(500, eai("dtdapp.supplier.commodity.get", Map.of()).getIntValue("status"));
    }

    /** An anonymous and a named opinion reach the chosen recipient, who reads both; the bug warning goes to each department mailbox. */
    @Test
    void opinions() throws Exception {
        // Recipients 51 and 52 from setup.
        assertEquals(2, ((JSONArray) call("opinions/recipient", Map.of())).size());
        // Sent without a token, and its answer is not checked; recipientInfo maps recipient id to
        // mail address.
        send(base + "/restful/standard/dtdapp/opinions/create/anonymous", "POST", null,
                Map.of("status", "1", "apply_name", "too many meetings", "problem_description", "p", "recipientInfo", Map.of("51", "dtd@x")));
        // The named opinion goes to both recipients.
        call("opinions/create/real_name", Map.of("status", "0", "apply_name", "more tests", "problem_description", "p", "recipientInfo", Map.of("51", "dtd@x", "52", "o@x")));
        // The caller is recipient 51's account, so both opinions sent to 51 are listed.
        JSONArray opinions = (JSONArray) call("opinions/get", Map.of());
        assertEquals(2, opinions.size(), opinions.toJSONString());
        Map<String, String> byText = new java.util.HashMap<>();
        opinions.forEach(o -> byText.put(((JSONObject) o).getString("problem_description"), ((JSONObject) o).getString("create_by")));
        // The anonymous opinion's create_by is a fixed label; the named one carries the caller's
        // account.
        assertEquals(Map.of("too many meetings", "匿名用户", "more tests", "dtdU"), byText);

        // dept_email holds three rows, one of them empty, and two messages are expected.
        call("sendEmail", Map.of());
        MimeMessage[] messages = mail.getReceivedMessages();
        assertEquals(2, messages.length);
        // The first message goes to the first seeded mailbox.
        assertEquals("sm1@x", messages[0].getAllRecipients()[0].toString());
        // The body must show the count 0 after its fixed label.
        org.junit.jupiter.api.Assertions.assertTrue(messages[0].getContent().toString().contains("严重Bug: 0"), messages[0].getContent().toString());
    }

    /** Opinion rules: texts are stored encrypted, never in plain; a reader who is no recipient gets none. */
    @Test
    void opinionRules() throws Exception {
        // Sent only to recipient 52, so the plain text exists only in this request.
        call("opinions/create/real_name", Map.of("status", "0", "apply_name", "secret text", "problem_description", "p", "recipientInfo", Map.of("52", "o@x")));
        // Reads the table directly, bypassing the application; no row may hold the plain text or
        // the plain account, including rows from other tests.
        try (Connection c = DriverManager.getConnection(DB + "dtdapp_test", "athena", "athena"); Statement s = c.createStatement();
             java.sql.ResultSet rs = s.executeQuery("select count(*) from anonymous_opinions_info where apply_name like '%secret%' or create_by = 'dtdU'")) {
            rs.next();
            assertEquals(0, rs.getInt(1));
        }
        // Moves recipient 51 to another account so the caller is no recipient of any opinion.
        sql("dtdapp_test", "update recipient_info set recipient_account = 'nobody' where recipient_id = 51");
        try {
            // With no recipient match, the response field is null rather than an empty list.
            assertEquals(null, call("opinions/get", Map.of()));
        } finally {
            sql("dtdapp_test", "update recipient_info set recipient_account = 'dtdU' where recipient_id = 51");
        }
    }

    /** Per member of a project, the planned hours of the days asked (8h over 16 days: 0.5 a day) and the hours recorded on them. */
    @Test
    void projectTeamDetail() throws Exception {
        // T1 plans 8 hours over a 16-day span, 0.5 a day; four days asked give 2.0. Only the
        // 3-hour effort falls in range, on one day; the 1-hour one is later.
        JSONArray team = (JSONArray) call("project/projectTeamDetail?projectId=8004&startDate=2026-01-05&endDate=2026-01-08", null);
        // Only ann has work in 8004; T2 and its effort belong to 8003.
        assertEquals(1, team.size(), team.toJSONString());
        JSONObject ann = team.getJSONObject(0);
        assertEquals("Ann", ann.getString("userName"));
        assertEquals(2.0, ann.getDoubleValue("estimate"), 1e-9);
        assertEquals(3.0, ann.getDoubleValue("consumed"), 1e-9);
        assertEquals(Set.of("2026-01-06"), ann.getJSONObject("dateConsumed").keySet());
        // One planned entry per day asked, four in all.
        assertEquals(4, ann.getJSONObject("dateEstimate").size());
    }

    /** Zentao statistics: users below a department (or one of them), descendant projects, milestones only, score ranks with ties, tasks finished since a date, a user's projects. */
    @Test
    void zentaoStatsRules() throws Exception {
        // An empty account returns every user under 7001 and its child 7002.
        JSONArray users = (JSONArray) call("project/getUserByDept?parentId=7001&account=", null);
        assertEquals(2, users.size(), users.toJSONString());
        // A given account narrows the list to that user.
        assertEquals("bob", ((JSONArray) call("project/getUserByDept?parentId=7001&account=bob", null)).getJSONObject(0).getString("account"));
        // Descendants of 8001 in depth order: program 8002, then project 8003; 8001 itself is left
        // out.
        JSONArray programs = (JSONArray) call("project/getProgramByParentId?parentId=8001", null);
        assertEquals(List.of("Sub", "P1"), programs.stream().map(p -> ((JSONObject) p).getString("name")).collect(java.util.stream.Collectors.toList()));
        // Of the two stages under P2, only 8005 is flagged as a milestone.
        JSONArray milestones = (JSONArray) call("project/getMilestone?name=P2&projectId=394900", null);
        assertEquals(1, milestones.size(), milestones.toJSONString());
        assertEquals("M1", milestones.getJSONObject(0).getString("name"));

        // company is the department name, with the ampersand percent-encoded so it stays in the
        // query value.
        JSONArray scores = (JSONArray) call("project/getUserScore?year=2026&month=3&company=R%26D", null);
        Map<String, JSONObject> byAccount = new java.util.HashMap<>();
        scores.forEach(o -> byAccount.put(((JSONObject) o).getString("account"), (JSONObject) o));
        // Both users score 10 in that month, so they share rank 1.
        assertEquals(1, byAccount.get("ann").getIntValue("monthRank"), scores.toJSONString());
        assertEquals(1, byAccount.get("bob").getIntValue("monthRank"));
        // Yearly totals: ann 10 + 5 = 15, bob 10, so bob ranks 2.
        assertEquals(15, byAccount.get("ann").getIntValue("yearScoreTotal"));
        assertEquals(2, byAccount.get("bob").getIntValue("yearRank"));

        // Only T2 was finished by ann; a lastDate before its finish gives one task, a later one
        // gives none.
        assertEquals(1, ((JSONArray) call("project/getUserScoreTask?account=ann&lastDate=2026-01-10", null)).size());
        assertEquals(0, ((JSONArray) call("project/getUserScoreTask?account=ann&lastDate=2026-02-01", null)).size());

        // zt_user ids were not set in the seed, so ann's id is taken from the earlier answer.
        int annId = users.stream().map(u -> (JSONObject) u).filter(u -> "ann".equals(u.getString("account"))).findFirst().get().getIntValue("id");
        // Ann worked on 8004 and 8003 in range: estimates 8 + 5 = 13, and consumed comes from
        // efforts, 3 + 1 + 2 = 6, not from the tasks' 4 + 5.
        JSONArray projects = (JSONArray) call("project/userProjectConsumed?userId=" + annId + "&startDate=2026-01-01&endDate=2026-01-31", null);
        assertEquals(2, projects.size(), projects.toJSONString());
        assertEquals(13.0, projects.stream().mapToDouble(p -> ((JSONObject) p).getDoubleValue("estimate")).sum(), 1e-9);
        assertEquals(6.0, projects.stream().mapToDouble(p -> ((JSONObject) p).getDoubleValue("consumed")).sum(), 1e-9);
    }

    /**
     * Connects to the local Bolt port without credentials, one driver per call; returns the first
     * column of the first row as a plain Java object, or null when nothing matched.
     */
    private static Object neo4jValue(String cypher) {
        try (org.neo4j.driver.Driver driver = org.neo4j.driver.GraphDatabase.driver("bolt://localhost:7687");
             org.neo4j.driver.Session session = driver.session()) {
            List<org.neo4j.driver.Record> records = session.run(cypher).list();
            return records.isEmpty() ? null : records.get(0).get(0).asObject();
        }
    }

    /** The MDC metadata of a product's ESP service is published as the knowledge graph's Action node esp_<service>. */
    @Test
    void publishEspActionByProduct() throws Exception {
        // Deleting the node first makes the later reads prove the publish created it.
        neo4jValue("MATCH (a:Action {actionId: 'esp_dtd.publish.item.get'}) DETACH DELETE a");
        // Registers the service's metadata with the metadata service, untokened: app name, a
        // description in two locales, and version 1.0 with one request field.
        send("http://localhost:9999/restful/standard/mdc/StdApiMetadata/Update", "POST", null, Map.of("api_data", List.of(Map.of(
                "api_name", "dtd.publish.item.get", "app_name", "DTDPUB", "description", Map.of("zh_CN", "查询品号", "zh_TW", "查詢品號"),
                "api_version_info", List.of(Map.of("api_version", "1.0", "idempotency", true,
                        "data_metadata", Map.of("request", Map.of("body", Map.of("data_name", "item_no", "data_type", "string")))))))));
        // Publishes every service of the product; an empty errorScripts list means each generated
        // statement ran.
        JSONObject res = (JSONObject) call("publish/espActionByProduct", Map.of("productList", List.of("DTDPUB")));
        assertEquals(0, res.getJSONArray("errorScripts").size(), res.toJSONString());
        // The node's name is the first locale's description.
        assertEquals("查询品号", neo4jValue("MATCH (a:Action {actionId: 'esp_dtd.publish.item.get'}) RETURN a.actionName"));
        // The version comes from api_version.
        assertEquals("1.0", neo4jValue("MATCH (a:Action {actionId: 'esp_dtd.publish.item.get'}) RETURN a.serviceVersion"));
    }

    /** Publish rules: an uploaded script runs statement by statement and reports the failing ones; unknown or no services are refused; environments compare key by key. */
    @Test
    void publishRules() throws Exception {
        // The upload is assembled by hand as one file part, since send always posts JSON.
        String boundary = "dtdBoundary";
        // Two statements split on semicolons: a valid MERGE and one that fails.
        String script = "MERGE (t:DtdScriptTest {k: 1});\nTHIS IS NO CYPHER;\n";
        String multipart = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.cypher\"\r\n"
                + "Content-Type: text/plain\r\n\r\n" + script + "\r\n--" + boundary + "--\r\n";
        String body = HTTP.send(HttpRequest.newBuilder(URI.create(base + "/restful/standard/dtdapp/publish/executeNeo4jScript"))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary).header("token", token).header("routerKey", "dtdT")
                .POST(HttpRequest.BodyPublishers.ofString(multipart)).build(), HttpResponse.BodyHandlers.ofString()).body();
        // Each failing statement appears as a key of an entry in errorScripts.
        JSONArray errors = JSON.parseObject(body).getJSONObject("response").getJSONArray("errorScripts");
        assertEquals(1, errors.size(), body);
        assertEquals(true, errors.getJSONObject(0).containsKey("THIS IS NO CYPHER"));
        // The valid statement ran despite the later failure; MERGE keeps the count at 1 on reruns.
        assertEquals(1L, neo4jValue("MATCH (t:DtdScriptTest {k: 1}) RETURN count(t)"));

        // An unknown service name is refused with a message naming it.
        JSONObject unknown = JSON.parseObject(send(base + "/restful/standard/dtdapp/publish/generateActionScriptByService", "POST", token,
                Map.of("serviceNameList", List.of("dtd.no.such.service"))));
        assertEquals("no metadata of ESP service dtd.no.such.service", unknown.getString("errorMessage"));
        // An empty service list fails with status 500.
        assertEquals(500, JSON.parseObject(send(base + "/restful/standard/dtdapp/publish/generateActionScriptByService", "POST", token,
                Map.of("serviceNameList", List.of()))).getIntValue("status"));
        // A product with no services is refused with the product list in the message.
        assertEquals("no ESP service of [DTDNONE]", JSON.parseObject(send(base + "/restful/standard/dtdapp/publish/generateActionScriptByProduct", "POST", token,
                Map.of("productList", List.of("DTDNONE")))).getString("errorMessage"));

        // a is equal, b changes from 2 to 5, c exists only in the old map, d only in the new one.
        JSONObject diff = (JSONObject) call("publish/compareEnv", Map.of("oldEnv", Map.of("a", 1, "b", 2, "c", 3), "newEnv", Map.of("a", 1, "b", 5, "d", 4)));
        assertEquals(Set.of("d"), diff.getJSONObject("added").keySet());
        assertEquals(Set.of("c"), diff.getJSONObject("removed").keySet());
        // A changed key carries its new value under new.
        assertEquals(5, diff.getJSONObject("changed").getJSONObject("b").getIntValue("new"));
    }

    /** A leader reads the reviews of the newcomers they manage or tutor: entry record, first-week summary and plans, mentor rating and attachment, goals. */
    @Test
    void newEmployeeReviewInfo() throws Exception {
        // The tutor of 61 only; 62 has a different manager and tutor, so one review comes back.
        JSONArray reviews = eaiParameter("dtdapp.new.employees.review.info.get", Map.of("leader_email", "tutor@x")).getJSONArray("new_employee_review_info");
        assertEquals(1, reviews.size(), reviews.toJSONString());
        JSONObject nia = reviews.getJSONObject(0);
        assertEquals("N1", nia.getString("owner_emp_no"));
        assertEquals("learn the stack", nia.getString("one_week_trial_period_goal"));
        // The stored 1 comes back as the boolean true.
        assertEquals(true, nia.getBoolean("one_week_is_familiar_with_process"));
        assertEquals(8, nia.getIntValue("rating_one_week"));
        // The mentor's JSON attachment text comes back as a nested object.
        assertEquals("f9", nia.getJSONObject("attachment_one_week").getJSONArray("data").getJSONObject(0).getString("id"));
        assertEquals("Kanban", nia.getJSONArray("probationary_period_goals").getJSONObject(0).getString("goal_project_name"));
        assertEquals("Onboarding", nia.getJSONArray("probationary_period_plan").getJSONObject(0).getString("plan_project_name"));
        // The term stays the string it was stored as.
        assertEquals("3", nia.getString("probationary_period_term"));
    }

    /** Review rules: a status change needs the employee and the status and an existing review; one review read by the new status. */
    @Test
    void newEmployeeReviewRules() throws Exception {
        // Missing status fails even for a known employee.
        assertEquals(500, eai("dtdapp.newcomer.employee.status.update", Map.of("employee_email", "ned@x")).getIntValue("status"));
        // An unknown employee fails even with a status.
        assertEquals(500, eai("dtdapp.newcomer.employee.status.update", Map.of("employee_email", "nobody@x", "status", "formal")).getIntValue("status"));
        // Newcomer 62 keeps the new status for the rest of the run.
        eaiParameter("dtdapp.newcomer.employee.status.update", Map.of("employee_email", "ned@x", "status", "beformal"));
        // Read by status alone; 62 is the only row carrying it.
        JSONObject ned = eaiParameter("dtdapp.new.employee.review.info.one.get", Map.of("status", "beformal")).getJSONObject("new_employee_review_info");
        assertEquals("N2", ned.getString("owner_emp_no"));
        // The stored 0 comes back as the string "false".
        assertEquals("false", ned.getString("is_apply_account"));
        assertEquals(500, eai("dtdapp.new.employee.review.info.one.get", Map.of("employee_email", "nobody@x")).getIntValue("status"));
        // The monthly detail needs its emails argument.
        assertEquals(500, eai("dtdapp.newcomer.review.monthly.report.detail.get", Map.of()).getIntValue("status"));
    }

    /**
     * Maps each review_proportion entry's title to its emails string; a repeated title keeps the
     * last one.
     */
    private static Map<String, String> reportEmails(String id) throws Exception {
        Map<String, String> emails = new java.util.HashMap<>();
        eaiParameter(id, Map.of()).getJSONArray("review_proportion").forEach(r -> emails.put(((JSONObject) r).getString("title"), ((JSONObject) r).getString("emails")));
        return emails;
    }

    /** Monthly report: after the count, a newcomer 20 days in with only the first-week summary is overdue, one starting in 5 days is coming; the detail reads both. */
    @Test
    void newcomerMonthlyReport() throws Exception {
        // Dates relative to today keep the overdue and upcoming cases true on any run.
        java.time.LocalDate today = java.time.LocalDate.now();
        // 81 started 20 days ago and has only a first-week summary (83); 82 starts in 5 days.
        sql("dtdapp_test", "insert into new_employees_review_detail (new_employees_review_detail_id, owner_emp_no, owner_emp_email, tutor_email,"
                        + " employee_status, employment_date) values (81, 'S1', 'sa@x', 't3@x', 'probation', '" + today.minusDays(20) + "'),"
                        + " (82, 'S2', 'sb@x', 't3@x', 'probation', '" + today.plusDays(5) + "')",
                "insert into summary_one_week_details (summary_one_week_details_id, new_employees_review_detail_id) values (83, 81)");
        // The statistics run first, so the reports below read fresh counts.
        eaiParameter("dtdapp.newcomer.statistics.update", Map.of());
        Map<String, String> tasks = reportEmails("dtdapp.newcomer.task.card.completion.status.get");
        // The titles checked are fixed report labels; newcomer 81 must appear under both.
        assertEquals(true, tasks.get("1周考核人数").contains("sa@x"), tasks.toString());
        assertEquals(true, tasks.get("逾期未完成人数").contains("sa@x"));
        // 82 has not started yet, so it is not overdue.
        assertEquals(false, tasks.get("逾期未完成人数").contains("sb@x"));
        // 82 shows under the report of upcoming start dates.
        assertEquals(true, reportEmails("dtdapp.newcomer.employment.date.get").get("即将入职人数").contains("sb@x"));
        // The detail takes a comma-separated list of addresses and returns one review for each.
        assertEquals(2, eaiParameter("dtdapp.newcomer.review.monthly.report.detail.get", Map.of("emails", "sa@x,sb@x"))
                .getJSONArray("new_employee_review_info").size());
    }
}

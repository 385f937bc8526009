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
import java.util.Map;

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

    private static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    private static final String DB = "jdbc:mariadb://localhost:3306/";
    private static String base;
    private static String token;

    @BeforeAll
    static void start() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        DWModuleHostApplication.main(new String[]{"--server.port=" + port,
                "--spring.datasource.url=" + DB + "dtdapp_test?createDatabaseIfNotExist=true",
                "--ztdata.spring.datasource.url=" + DB + "zentao_test?createDatabaseIfNotExist=true"});
        base = "http://localhost:" + port;
        token = JSON.parseObject(send("http://localhost:9999/api/iam/v2/identity/login", "POST", null,
                Map.of("tenantId", "dtdT", "userId", "dtdU", "passwordHash", "h", "identityType", "token"))).getString("token");
        assertNotNull(token);
        sql("zentao_test", "delete from zt_dept", "delete from zt_project", "delete from zt_user", "delete from zt_task",
                "insert into zt_dept (id, name, parent, path, grade) values (7001, 'R&D', 0, ',7001,', 1), (7002, 'Team A', 7001, ',7001,7002,', 2)",
                "insert into zt_project (id, type, parent, path, grade, name) values (8001, 'program', 0, ',8001,', 1, 'Platform'),"
                        + " (8002, 'program', 8001, ',8001,8002,', 2, 'Sub'), (8003, 'project', 8002, ',8001,8002,8003,', 3, 'P1'),"
                        + " (394900, 'program', 0, ',394900,', 1, 'Dev centre'), (8004, 'project', 394900, ',394900,8004,', 2, 'P2')",
                "insert into zt_user (dept, account, realname, role) values (7002, 'ann', 'Ann', 'dev'), (7001, 'bob', 'Bob', 'qa')",
                "insert into zt_task (project, name, estimate, consumed, `left`, estStarted, deadline, assignedTo) values"
                        + " (8004, 'T1', 8, 4, 4, '2026-01-05', '2026-01-20', 'ann'), (8003, 'T2', 5, 5, 0, '2026-01-05', '2026-01-20', 'ann')");
        sql("dtdapp_test", "delete from employee_entry_info", "delete from st_employee", "delete from st_organization",
                "insert into st_organization (org_no, org_supervisor_id, org_supervisor) values ('O1', 'E1', 'Boss')",
                "insert into st_employee (employee_no, employee_name, email, org_no) values ('E1', 'Boss', 'b@x', 'O1'), ('E2', 'Ann', 'a@x', 'O1')");
    }

    private static void sql(String db, String... statements) throws Exception {
        try (Connection c = DriverManager.getConnection(DB + db, "athena", "athena"); Statement s = c.createStatement()) {
            for (String statement : statements) {
                s.execute(statement);
            }
        }
    }

    private static String send(String url, String method, String tokenHeader, Object body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(JSON.toJSONString(body)));
        if (tokenHeader != null) {
            request.header("token", tokenHeader).header("routerKey", "dtdT");
        }
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    private static Object call(String path, Object body) throws Exception {
        JSONObject res = JSON.parseObject(send(base + "/restful/standard/dtdapp/" + path, body == null ? "GET" : "POST", token, body));
        assertEquals(200, res.getIntValue("status"), res.toJSONString());
        return res.get("response");
    }

    /** J9: hello answers its greeting. */
    @Test
    void j9HelloWorld() throws Exception {
        assertEquals("dtdapp welcome", call("helloWorld", null));
    }

    /** J2: the department tree below the given department, children nested under their parent. */
    @Test
    void j2QueryDeptList() throws Exception {
        JSONArray depts = (JSONArray) call("board/dept/queryDeptList", Map.of("deptId", 7001));
        assertEquals(1, depts.size(), depts.toJSONString());
        assertEquals("Team A", depts.getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("name"));
        assertEquals(0, ((JSONArray) call("board/dept/queryDeptList", Map.of("deptId", 7999))).size());
    }

    /** J2: the program tree under a program; projects are left out. */
    @Test
    void j2QueryProgramList() throws Exception {
        JSONArray programs = (JSONArray) call("board/program/queryProgramList", Map.of("programId", 8001));
        assertEquals(1, programs.size(), programs.toJSONString());
        assertEquals("Sub", programs.getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("name"));
    }

    /** J2: tasks of the department's users in the default program's projects within the dates; users without tasks count too. */
    @Test
    void j2QueryTaskListByDept() throws Exception {
        JSONObject res = (JSONObject) call("board/task/queryTaskListByDept",
                Map.of("deptId", 7001, "startTime", "2026-01-01", "endTime", "2026-01-31"));
        JSONObject summary = res.getJSONObject("taskSummary");
        assertEquals(2, summary.getIntValue("personNum"), res.toJSONString());
        assertEquals(1, summary.getIntValue("devNum"));
        assertEquals(8, summary.getIntValue("totalEstimate"));
        assertEquals(4, summary.getIntValue("totalConsumed"));
        JSONObject outside = (JSONObject) call("board/task/queryTaskListByDept",
                Map.of("deptId", 7001, "startTime", "2026-03-01", "endTime", "2026-03-31"));
        assertEquals(0, outside.getJSONObject("taskSummary").getIntValue("totalEstimate"));
    }

    /** J5: one entry per employee, the organization's supervisor as manager; a second run creates none. */
    @Test
    void j5EmployeeInit() throws Exception {
        assertEquals(2, call("employee/init", Map.of("batchSize", 1)));
        assertEquals(0, call("employee/init", Map.of()));
    }
}

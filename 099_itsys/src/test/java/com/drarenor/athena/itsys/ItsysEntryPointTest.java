/*
 * Runs the whole itsys application on a random port against a local MariaDB database and RabbitMQ,
 * then drives its REST services and queue listener the way a client would. Before every test, seed
 * empties the log tables, inserts one project, error and monitor row for tenant t1 and process
 * psn1, and submits the error summary. request and call then post JSON with a security token for
 * tenant t1, so the services see the seeded rows. Tests check either the answers or the rows
 * written, through jdbc, and one test reads the captured console output.
 */
package com.drarenor.athena.itsys;

import com.drarenor.gateway.service.permission.DWSecurityContext;
import com.drarenor.gateway.service.permission.util.DWSecurityTokenUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the program on the local MariaDB (database itsys_test) and RabbitMQ of stubs/backends.sh.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.url=jdbc:mariadb://localhost:3306/itsys_test?createDatabaseIfNotExist=true",
        "itsys.hibernate.hbm2ddl-auto=create", "retry.error.code=P.Itsys.500.9999"})
@ExtendWith(OutputCaptureExtension.class)
class ItsysEntryPointTest {

    @Autowired
    private TestRestTemplate rest;

    // Built in seed from the injected DataSource and shared by seed and the tests that check rows
    // directly.
    private JdbcTemplate jdbc;

    @Autowired
    private DataSource dataSource;

    @Autowired
    private RabbitTemplate rabbit;

    @BeforeEach
    void seed() throws Exception {
        jdbc = new JdbcTemplate(dataSource);
        // The schema is created once for the test context, so without this loop rows from one test
        // would carry over and change later counts, such as the total of two in
        // blockedSummaryShowsTheStuckProcess.
        for (String table : new String[]{"activity_log", "error_log", "error_summary", "monitor_log", "project_log", "task_log"}) {
            jdbc.update("delete from " + table);
        }
        jdbc.update("insert into project_log(app_id, tenant_id, trace_id, process_serial_number, project_id, state, created_time) "
                + "values ('taskengine', 't1', 'tr1', 'psn1', 'P1', 1, now())");
        // idempotency 1 with a retry_url holding a relative url and an empty requestBody;
        // blockedSummaryShowsTheStuckProcess expects this row to be offered as reExecute, with the
        // base on port 9999 joined to that url.
        jdbc.update("insert into error_log(app_id, tenant_id, trace_id, process_serial_number, error_code, is_error, idempotency, action_id, retry_url, created_time) "
                + "values ('taskengine', 't1', 'tr1', 'psn1', 'E1', 1, 1, 'a1', '{\"url\":\"/v1/retry\",\"requestBody\":{}}', now())");
        // detect_data is JSON with qty 12, which the errorproject queries match through
        // detectDataName qty and the values they send.
        jdbc.update("insert into monitor_log(tenant_id, trace_id, rule_code, app_code, detect_data, created_time) "
                + "values ('t1', 'tr1', 'R1', 'A1', '{\"qty\": 12}', now())");
        // The summary of errors with no summary of their own, submitted before the log views read it, as the README says
        call("service/itsys/ErrorSummaryService/submit",
                Map.of("data", "[{\"code\":\"P.Itsys.500.9999\",\"errorCause\":\"undefined\"}]", "language", "zh_CN", "appId", "itsys"));
    }

    // tenantId t1 in the profile matches the tenant_id of every seeded row; the context is marked
    // verified before the token is generated from it.
    private HttpEntity<Object> request(Object body) throws Exception {
        DWSecurityContext context = new DWSecurityContext();
        context.setProfile(Collections.singletonMap("tenantId", "t1"));
        context.setTokenVerified();
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("security-token", DWSecurityTokenUtil.generateSecurityToken(context));
        return new HttpEntity<>(body, headers);
    }

    // The path goes under /restful/, and the whole answer becomes the assertion message, so a
    // failing status shows the program's error body.
    @SuppressWarnings("unchecked")
    private Map<String, Object> call(String path, Object body) throws Exception {
        Map<String, Object> result = rest.postForObject("/restful/" + path, request(body), Map.class);
        assertEquals(200, result.get("status"), String.valueOf(result));
        return result;
    }

    @Test
    @SuppressWarnings("unchecked")
    void errorProjectQuery() throws Exception {
        Map<String, Object> body = new java.util.HashMap<>();
        body.put("projectCode", "P1");
        body.put("startDate", "2000-01-01 00:00:00");
        body.put("endDate", "2100-01-01 00:00:00");
        body.put("ruleCode", "R1");
        // detectDataName names the key inside detect_data, and detectData lists the accepted
        // values as strings, so "12" matches the stored number 12.
        body.put("detectDataName", "qty");
        body.put("detectData", Collections.singletonList("12"));
        Map<String, Object> response = (Map<String, Object>) call("standard/itsys/log/query/errorproject", body).get("response");
        assertEquals("psn1", ((List<Map<String, Object>>) response.get("data")).get(0).get("processSerialNumber"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void errorProjectQueryMatchesTheWholeNumber() throws Exception {
        // The stored 12 is a prefix of the sent 123, and the empty data list shows that the match
        // is on the whole value.
        Map<String, Object> response = (Map<String, Object>) call("standard/itsys/log/query/errorproject", Map.of("projectCode", "P1",
                "startDate", "2000-01-01 00:00:00", "endDate", "2100-01-01 00:00:00", "ruleCode", "R1",
                "detectDataName", "qty", "detectData", List.of("123"))).get("response");
        assertEquals(List.of(), response.get("data"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void blockedSummaryShowsTheStuckProcess() throws Exception {
        // A second stuck process, psn2, with idempotency 0 and no action_id, whose retry url
        // points at the activity restart path.
        jdbc.update("insert into error_log(app_id, tenant_id, trace_id, process_serial_number, error_code, is_error, idempotency, retry_url, created_time) "
                + "values ('taskengine', 't1', 'tr2', 'psn2', 'E2', 1, 0, '{\"url\":\"/v1/tasks/activity/restart\",\"requestBody\":{}}', now())");
        Map<String, Object> response = (Map<String, Object>) call("service/itsys/ProcessLogService/getBlockedSummary",
                Map.of("page", 1, "count", 10)).get("response");
        // total 2 counts psn1 from seed and psn2; nodes are keyed by process serial number so the
        // order of the list does not matter.
        assertEquals(2, response.get("total"));
        Map<String, Map<String, Object>> nodes = new java.util.HashMap<>();
        ((List<Map<String, Object>>) response.get("list")).forEach(node -> nodes.put((String) node.get("processSerialNumber"), node));
        assertEquals("reExecute", nodes.get("psn1").get("solution"));
        // seed's url is joined as it stands to the base on port 9999, while psn2's restart url is
        // placed under the task engine's restful standard path.
        assertEquals("http://localhost:9999/v1/retry", nodes.get("psn1").get("reExecuteUrl"));
        assertEquals("restart", nodes.get("psn2").get("solution"));
        assertEquals("http://localhost:9999/restful/standard/taskengine/v1/tasks/activity/restart", nodes.get("psn2").get("reExecuteUrl"));
    }

    @Test
    void onLoadRunsAtModuleLoad(CapturedOutput output) {
        // getAll searches standard output and standard error together.
        assertTrue(output.getAll().contains("Module ITSYS load"));
    }

    @Test
    void errorSummarySubmit() throws Exception {
        // en_US selects the cause_en_us column, where the submitted errorCause for code E1 is
        // stored.
        call("service/itsys/ErrorSummaryService/submit",
                Map.of("data", "[{\"code\":\"E1\",\"errorCause\":\"cause\"}]", "language", "en_US", "appId", "itsys"));
        assertEquals("cause", jdbc.queryForObject("select cause_en_us from error_summary where code = 'E1'", String.class));
    }

    @Test
    void dataCleanDeletesErrorsOfTheApp() throws Exception {
        // An endDate far in the future covers the seeded row created with now(), so no error_log
        // row remains.
        call("service/itsys/DataCleanService/deleteErrorByAppId", Map.of("appId", "taskengine", "endDate", "2100-01-01", "limit", 10));
        assertEquals(0, jdbc.queryForObject("select count(*) from error_log", Integer.class));
    }

    @Test
    void activityLogFromQueueIsStored() throws Exception {
        // Published to exchange it.sys.exchange with routing key mon.activity; performerId is an
        // array, and the check looks for the row with performer_id u1.
        rabbit.convertAndSend("it.sys.exchange", "mon.activity", "{\"appId\":\"atmc\",\"tenantId\":\"t1\",\"processSerialNumber\":\"psn1\","
                + "\"activityUID\":\"act1\",\"state\":1,\"performerId\":[\"u1\"],\"createdTime\":\"2024-01-01 10:00:00\"}");
        Integer count = 0;
        // The listener stores the message asynchronously, so the test polls up to 50 times at 200
        // ms, about ten seconds, and stops at the first non-zero count; if nothing arrives, count
        // stays 0 and the final assertion fails.
        for (int i = 0; i < 50 && count == 0; i++) {
            Thread.sleep(200);
            count = jdbc.queryForObject("select count(*) from activity_log where activity_uid = 'act1' and performer_id = 'u1'", Integer.class);
        }
        assertEquals(1, count);
    }
}

/*
 * Tests the whole application end to end, through its own wiring. A Spring Boot context is started
 * on a random port, and three external programs are launched as jars whose addresses are injected
 * as properties. Each test then calls the application's HTTP endpoints, its job bean, its RabbitMQ
 * exchange or its mappers directly. Fixtures are built in MySQL, MongoDB, IAM, CAC and DMC:
 * sign-in tokens, sales tables, bought apps and snapshots. Results are checked on the replies, or
 * by polling the MySQL and MongoDB logs that asynchronous processing writes later. Most tenant ids
 * carry System.nanoTime() so reruns never meet earlier rows, while fixed ids such as adt-t1 and
 * adt-t3 are shared by two tests each.
 */
package com.drarenor.athena.adt;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.adt.agileReport.constant.ErrorCodeEnum;
import com.drarenor.athena.adt.agileReport.dao.AgileDataLogMapper;
import com.drarenor.athena.adt.agileReport.dao.SnapShotDataMapper;
import com.drarenor.athena.adt.domain.dmc.DmcService;
import com.drarenor.athena.adt.domain.dto.UploadParamDTO;
import com.drarenor.athena.adt.domain.po.AgileDataLog;
import com.drarenor.athena.adt.domain.po.SnapData;
import com.drarenor.athena.adt.job.SnapShotTaskJob;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.knowledgegraph.KnowledgeGraphJar;
import com.drarenor.athena.knowledgegraph.ProgramJar;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoClients;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The program tested through its own wiring, against the backends of stubs/backends.sh. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "xxl.job.executor.port=9926")
class AdtJobsTest {

    /**
     * Client bound to the random port chosen by webEnvironment, so relative paths such as
     * /api/ai/... reach this application rather than an external service.
     */
    @Autowired
    private TestRestTemplate http;

    /**
     * The job bean is invoked directly instead of waiting for its schedule, so a test can assert
     * on its effects as soon as the call returns.
     */
    @Autowired
    private SnapShotTaskJob snapShotTaskJob;

    /**
     * Used both to seed SnapData rows for the job to act on and to read back what the job left
     * behind.
     */
    @Autowired
    private SnapShotDataMapper snapShotDataMapper;

    /**
     * The application's own DMC client; uploading through it gives a real dmcId whose later
     * removal a test can observe.
     */
    @Autowired
    private DmcService dmcService;

    /**
     * Read inside polling loops, because the agile-data log row appears only after the HTTP or
     * queue call has already returned.
     */
    @Autowired
    private AgileDataLogMapper agileDataLogMapper;

    /**
     * Publishes report events to the topic exchange the same way an outside producer would, so the
     * application's listener path is exercised.
     */
    @Autowired
    private RabbitTemplate rabbitTemplate;

    /**
     * Runs raw SQL that creates the sales tables in database dcp, which the data-engine assertions
     * later count rows from.
     */
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * These handles are static because they are assigned in the static DynamicPropertySource
     * method, which runs before the Spring context or any test instance exists.
     */
    private static KnowledgeGraphJar knowledgegraph;

    private static ProgramJar ania;

    private static ProgramJar agiledataecho;

    /** KM is the knowledgegraph program (019, its built jar), SEMC the ania program (034, its built jar), echo the agiledataecho program (007, its built jar). */
    @DynamicPropertySource
    static void knowledgegraph(DynamicPropertyRegistry registry) throws Exception {
        // Every program is started here, before the context, because the suppliers registered
        // below are read when the context resolves km.url, semc.url and agiledataecho.url. Each
        // supplier reads the domain field at that point.
        knowledgegraph = new KnowledgeGraphJar("knowledgegraph-adt.log");
        registry.add("km.url", () -> knowledgegraph.domain);
        ania = new ProgramJar("034_ania/target/ania-1.0.0-SNAPSHOT.jar", "ania-adt.log").ready("/api/env");
        registry.add("semc.url", () -> ania.domain);
        agiledataecho = new ProgramJar("007_athena/target/agiledataecho-1.0.0-SNAPSHOT.jar", "agiledataecho-adt.log").ready("/api/ai/agile/echo/habit/user/get");
        registry.add("agiledataecho.url", () -> agiledataecho.domain);
    }

    @AfterAll
    static void stopKnowledgegraph() {
        // Runs once after the whole class, so all tests share the same three program processes and
        // their state.
        knowledgegraph.stop();
        ania.stop();
        agiledataecho.stop();
    }

    /**
     * Signs in at IAM and returns the token field of the reply, or null if the reply has no such
     * field. It uses a fixed passwordHash and the identity type token.
     */
    private static String login(String tenantId, String userId) {
        Map<String, Object> body = new HashMap<>();
        body.put("tenantId", tenantId);
        body.put("userId", userId);
        body.put("passwordHash", "adt-test");
        body.put("identityType", "token");
        // A plain RestTemplate is used because IAM is outside this application. Its address comes
        // from the IAM_URI environment variable, falling back to localhost:9999.
        Map<?, ?> res = new RestTemplate().postForObject(System.getenv().getOrDefault("IAM_URI", "http://localhost:9999") + "/api/iam/v2/identity/login", body, Map.class);
        return (String) res.get("token");
    }

    /** A realtime snapshot older than a week is removed from MySQL and its DMC file is deleted. */
    @Test
    void oldRealtimeSnapshotsAreDeleted() {
        AuthoredUser user = new AuthoredUser();
        user.setTenantId("adt-t11");
        user.setUserId("adt-u11");
        UploadParamDTO upload = new UploadParamDTO();
        upload.setFileName("snapshot.json");
        upload.setFileJson("{\"snapshotId\":\"s11\"}");
        // A real file is uploaded first so the row points at a dmcId that exists; the final
        // assertion can then show that the job removed it.
        String dmcId = dmcService.uploadAgileData(upload, user).getId();
        SnapData old = new SnapData();
        // The snapshotId embeds the dmcId so that it is unique for every run.
        old.setSnapshotId("s11-" + dmcId);
        old.setDmcId(dmcId);
        old.setTenantId("adt-t11");
        old.setPerformerId("adt-u11");
        old.setEntry("1");
        old.setDeleteFailed(0);
        // Eight days before now puts the row past the one-week limit, with a day to spare.
        old.setRequestTime(LocalDateTime.now().minusDays(8));
        snapShotDataMapper.insert(old);

        // Called synchronously, so the assertions below see the job's finished result.
        snapShotTaskJob.deleteRealtimeData();

        // Counts by this run's own dmcId, so rows left by other tests cannot change the expected
        // zero.
        assertEquals(0, snapShotDataMapper.selectCount(new QueryWrapper<SnapData>().eq("dmcId", dmcId)));
        // The file counts as gone when fetching it by id throws; any exception type satisfies
        // assertThrows.
        assertThrows(Exception.class, () -> dmcService.getDmcAgileData(dmcId));
    }

    /** A realtime snapshot whose DMC file is not deleted (no token: the tenant's integration account signs in with another password) stays for the next run, its failure counted. */
    @Test
    void oldRealtimeSnapshotIsKeptWhenItsFileIsNotDeleted() {
        // A fresh tenant per run, so the integration account signed in below exists only for this
        // test.
        String tenantId = "adt-t14-" + System.nanoTime();
        // The returned token is discarded. The call matters only for what it leaves on the IAM
        // side before the job runs.
        login(tenantId, "integration");
        SnapData old = new SnapData();
        old.setSnapshotId("s14-" + tenantId);
        // No file is uploaded; this dmcId exists only in the row, so nothing would have been in
        // DMC to delete anyway.
        old.setDmcId("dmc14-" + tenantId);
        old.setTenantId(tenantId);
        old.setPerformerId("adt-u14");
        old.setEntry("1");
        old.setDeleteFailed(0);
        old.setRequestTime(LocalDateTime.now().minusDays(8));
        snapShotDataMapper.insert(old);

        snapShotTaskJob.deleteRealtimeData();

        // Rows are read first, then deleted before any assertion, so a failing assertion still
        // leaves no row behind to disturb the next run.
        List<SnapData> kept = snapShotDataMapper.selectList(new QueryWrapper<SnapData>().eq("tenantId", tenantId));
        snapShotDataMapper.delete(new QueryWrapper<SnapData>().eq("tenantId", tenantId));
        assertEquals(1, kept.size());
        // deleteFailed was inserted as 0, so a value of 1 shows that this run counted exactly one
        // failed attempt.
        assertEquals(1, kept.get(0).getDeleteFailed());
    }

    /** A permission exception carries the digits of its error code and its message. */
    @Test
    void permissionExceptionCarriesTheCode() {
        // The no-argument overload is expected to carry the enum's own code. The overload that
        // takes a string is expected to put that string into getMessage, as the next line checks.
        assertEquals(5000004, ErrorCodeEnum.USERINFO_IS_EMPTY.getPermissionException().getErrorCode());
        assertEquals("no user", ErrorCodeEnum.USERINFO_IS_EMPTY.getPermissionException("no user").getMessage());
    }

    /** a question asked over HTTP for the asada assistant; its agile-data log once the event-bus subscriber wrote it */
    private AgileDataLog ask(HttpHeaders headers) throws InterruptedException {
        Map<String, Object> body = new HashMap<>();
        body.put("msgBody", Collections.singletonMap("text", "sales this month"));
        body.put("asaCode", "asada");
        // The HTTP reply only carries the generated serial number; the log row it leads to is
        // written later and looked up separately.
        Map<?, ?> res = http.postForObject("/api/ai/agileData/snapData/processMessage", new HttpEntity<>(body, headers), Map.class);
        Object serialNo = ((Map<?, ?>) res.get("response")).get("generateSerialNo");
        assertNotNull(serialNo);
        // A JSON number may be read back as an Integer or a Long depending on its size. Going
        // through String to Long.valueOf gives the query a Long either way.
        QueryWrapper<AgileDataLog> query = new QueryWrapper<AgileDataLog>().eq("generate_serial_no", Long.valueOf(String.valueOf(serialNo)));
        AgileDataLog log = null;
        // Polls up to 50 times at 200 ms, about ten seconds, and stops as soon as a row is found.
        for (int i = 0; i < 50 && log == null; i++) {
            Thread.sleep(200);
            log = agileDataLogMapper.selectOne(query);
        }
        assertNotNull(log);
        return log;
    }

    /** A question asked over HTTP is answered by the event-bus subscriber; without the KM purchase it stops at the check and logs the refusal. */
    @Test
    void askedQuestionIsAnsweredThroughTheEventBus() throws InterruptedException {
        AgileDataLog log = ask(signedIn("adt-t12", "adt-u12"));
        assertEquals("adt-u12", log.getUserId());
        assertEquals("sales this month", log.getQuestion());
        // Tenant adt-t12 has bought no app, so the value expected in success is the one written
        // when the purchase check refuses.
        assertEquals(2, log.getSuccess());
    }

    /** The tenant's settings saved twice (a threshold, then its service) leave its questions asked as before. */
    @Test
    void questionIsAskedAfterTheSettingsAreSavedTwice() throws InterruptedException {
        // A new tenant per run, so the two settings saved below start from nothing stored for it.
        HttpHeaders headers = signedIn("adt-t8-" + System.nanoTime(), "adt-u8");
        // Two saves with different single-key bodies, the first a numeric value and the second a
        // type. Each save must answer 1 in its response field.
        for (Map<String, Object> setting : Arrays.asList(Collections.<String, Object>singletonMap("value", 500), Collections.<String, Object>singletonMap("type", "metric"))) {
            assertEquals(1, http.postForObject("/api/ai/agile/config/insert", new HttpEntity<>(setting, headers), Map.class).get("response"));
        }
        // The same refused outcome as an ask without settings shows that the two saves left the
        // ask path unchanged.
        assertEquals(2, ask(headers).getSuccess());
    }

    /** A report event on the topic exchange is asked in the tenant's name; without the KM purchase it stops at the check and logs the refusal. */
    @Test
    void reportEventIsAskedThroughTheQueue() throws InterruptedException {
        // A unique userId is the only key the poll below can use, because a queue send returns no
        // serial number.
        String userId = "adt-u10-" + System.nanoTime();
        Map<String, Object> msg = new HashMap<>();
        msg.put("tenantId", "adt-t10");
        msg.put("userId", userId);
        msg.put("msgBody", Collections.singletonMap("text", "sales this month"));
        msg.put("msgExt", Collections.singletonMap("asaCode", "asada"));
        // The exchange and routing key must match the binding of the application's listener, or
        // the message is never delivered. The body is sent as a JSON string built by fastjson.
        rabbitTemplate.convertAndSend("athena.event.message", "athena.event.message.adt", JSON.toJSONString(msg));
        AgileDataLog log = null;
        // Up to 75 tries at 200 ms, about fifteen seconds, allowing for the queue hop on top of
        // the processing time.
        for (int i = 0; i < 75 && log == null; i++) {
            Thread.sleep(200);
            log = agileDataLogMapper.selectOne(new QueryWrapper<AgileDataLog>().eq("user_id", userId));
        }
        assertNotNull(log);
        assertEquals("sales this month", log.getQuestion());
        // The tenant has bought no app, so the same refused outcome is expected as for the HTTP
        // ask.
        assertEquals(2, log.getSuccess());
    }

    /** With a bought app: the report event's msgExt.datasetIdList reaches ChatBI, whose dataset answer is run at ADE and logged with its snapshot. */
    @Test
    void reportEventOfABoughtAppIsAnsweredWithASnapshot() throws InterruptedException {
        String tenantId = "adt-t10b-" + System.nanoTime(), userId = "adt-u10b-" + System.nanoTime();
        // salesTable's returned sign-in headers are not used here, because the event itself
        // carries the tenant and the user.
        salesTable("adt_sales10", tenantId, userId);
        buyApp(tenantId);
        Map<String, Object> msg = new HashMap<>();
        msg.put("tenantId", tenantId);
        msg.put("userId", userId);
        msg.put("msgBody", Collections.singletonMap("text", "sales by area"));
        // datasetIdList names the table just created, so the answer can run against its two rows.
        msg.put("msgExt", Map.of("asaCode", "asada", "datasetIdList", Collections.singletonList("adt_sales10")));
        rabbitTemplate.convertAndSend("athena.event.message", "athena.event.message.adt", JSON.toJSONString(msg));
        Document log = null;
        for (int i = 0; i < 75 && log == null; i++) {
            Thread.sleep(200);
            // The full log that holds the snapshot id is in MongoDB, database adt, not in the
            // MySQL log table. The run-unique userId makes first() this test's document.
            log = MongoClients.create("mongodb://localhost:27017").getDatabase("adt").getCollection("agile_data_full_log").find(new Document("userId", userId)).first();
        }
        assertNotNull(log.getString("snapshotId"));
    }

    /** the answer of agiledataecho (started by this test) to a POST of adt's user */
    private static Object echo(String path, Object body, HttpHeaders headers) {
        // Calls agiledataecho directly with adt's sign-in headers and unwraps the response field.
        // Each path is relative to the domain of the jar started in the property method.
        return new RestTemplate().postForObject(agiledataecho.domain + path, new HttpEntity<>(body, headers), Map.class).get("response");
    }

    /** PPT and AI-board records of a bought app, each with two questions asked at once (three times): ChatBI's dataset answer is fetched at ADE and
     *  the step written back to each question in agiledataecho (the PPT's snapshot, the board's data request); with both analysed the message is done. */
    @Test
    void pptAndBoardQuestionsAreAnalysedIntoEcho() throws InterruptedException {
        String tenantId = "adt-t4-" + System.nanoTime();
        // Creates table adt_sales4 with two rows, signs in, and buys an app, so ChatBI has both a
        // dataset and an authorised app to answer with.
        HttpHeaders headers = salesTable("adt_sales4", tenantId, "adt-u4");
        String app = buyApp(tenantId);
        // Each kind is a list read by index: 0 is the echo path prefix, 1 the record name, 2 the
        // save verb, 3 the chat endpoint suffix, and 4 the field each finished question must
        // carry. For example, the PPT row saves at /api/ai/v1/file/addAgileDataFile, reads at
        // /api/ai/v1/file/getAgileDataFile, and chats at /api/ai/agileData/v2/chat/ppt.
        List<List<String>> kinds = Arrays.asList(Arrays.asList("/api/ai/v1/file/", "AgileDataFile", "add", "ppt", "snapshotId"),
                Arrays.asList("/api/ai/agile/echo/aiBoard/", "Board", "save", "aiBoard", "getDataParams"));
        // Three ids taken from the clock plus fixed offsets, so they differ even if nanoTime
        // returned the same value twice.
        List<Long> messageIds = List.of(System.nanoTime(), System.nanoTime() + 1, System.nanoTime() + 2);
        for (long messageId : messageIds) {
            for (List<String> kind : kinds) {
                // Both questions in a record have the same text and differ only by questionId, 1
                // and 2.
                Map<String, Object> record = Map.of("messageId", messageId, "questionInfo", List.of(Map.of("questionId", 1, "question", "sales by area"),
                        Map.of("questionId", 2, "question", "sales by area")));
                // The record must exist in agiledataecho before the chat calls, because the
                // analysis writes its step back into that record.
                assertEquals(true, echo(kind.get(0) + kind.get(2) + kind.get(1), record, headers));
                for (int questionId = 1; questionId <= 2; questionId++) {
                    Map<String, Object> req = Map.of("question", "sales by area", "appCode", app, "messageId", messageId, "questionId", questionId,
                            "msgExt", Map.of("datasetIdList", List.of("adt_sales4")));
                    // Only the submission status 200 is checked here. The analysis finishes later,
                    // so its results are read in the second loop.
                    assertEquals(200, http.postForObject("/api/ai/agileData/v2/chat/" + kind.get(3), new HttpEntity<>(req, headers), Map.class).get("status"));
                }
            }
        }
        // All six records, three messages times two kinds, are submitted before any is read, so
        // their analyses can overlap.
        for (long messageId : messageIds) {
            for (List<String> kind : kinds) {
                Map<?, ?> stored = echoWhenDone(kind.get(0) + "get" + kind.get(1), messageId, headers);
                // messageStatus 1 is expected once both questions are analysed. kind.get(3),
                // either ppt or aiBoard, labels a failure.
                assertEquals(1, stored.get("messageStatus"), kind.get(3));
                for (Object question : (List<?>) stored.get("questionInfo")) {
                    // Walks questionInfo[i].analyzeResult.queryData.status, which must be true for
                    // every question.
                    assertEquals(true, ((Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) question).get("analyzeResult")).get("queryData")).get("status"));
                    // PPT questions must have a snapshotId and board questions a getDataParams, as
                    // picked by kind.get(4).
                    assertNotNull(((Map<?, ?>) question).get(kind.get(4)), kind.get(4));
                }
            }
        }
    }

    /** the message record of agiledataecho at {@code path} once it has a messageStatus (up to 20 s) */
    private static Map<?, ?> echoWhenDone(String path, long messageId, HttpHeaders headers) throws InterruptedException {
        Map<?, ?> stored = null;
        // Stops at the first reply that has any messageStatus, whatever its value, so callers
        // assert the value themselves. After 100 tries the last reply is returned even if it still
        // has no status.
        for (int i = 0; i < 100 && (stored == null || stored.get("messageStatus") == null); i++) {
            Thread.sleep(200);
            stored = (Map<?, ?>) echo(path, Map.of("messageId", messageId), headers);
        }
        return stored;
    }

    /** A PPT whose last question ChatBI cannot recognise (no known dataset) is done too: the failed question counts as analysed. */
    @Test
    void pptWhoseLastQuestionFailsIsDone() throws InterruptedException {
        // No sales table and no bought app here. The dataset id adt_none used below names nothing,
        // so the question cannot be recognised.
        HttpHeaders headers = signedIn("adt-t4f-" + System.nanoTime(), "adt-u4f");
        long messageId = System.nanoTime();
        assertEquals(true, echo("/api/ai/v1/file/addAgileDataFile", Map.of("messageId", messageId, "questionInfo",
                List.of(Map.of("questionId", 1, "question", "sales by area"))), headers));
        // Unlike the successful PPT case, this request carries no appCode.
        Map<String, Object> req = Map.of("question", "sales by area", "messageId", messageId, "questionId", 1, "msgExt", Map.of("datasetIdList", List.of("adt_none")));
        assertEquals(200, http.postForObject("/api/ai/agileData/v2/chat/ppt", new HttpEntity<>(req, headers), Map.class).get("status"));
        Map<?, ?> stored = echoWhenDone("/api/ai/v1/file/getAgileDataFile", messageId, headers);
        assertEquals(1, stored.get("messageStatus"));
        // The single failed question is expected with analyzeStatus 1, and that is what lets the
        // message reach status 1.
        assertEquals(1, ((Map<?, ?>) ((List<?>) stored.get("questionInfo")).get(0)).get("analyzeStatus"));
    }

    /** The analyst's report kept in agiledataecho is given by generateReport, its Word or PDF address by getDownLoadUrl; an unknown report is not found. */
    @Test
    void autoDataReportIsReadFromEcho() {
        HttpHeaders headers = signedIn("adt-t5r", "adt-u5r");
        long messageId = System.nanoTime();
        // The report is stored directly in agiledataecho, so this test checks only how adt reads
        // it back.
        assertEquals(true, echo("/api/ai/agile/echo/autoData/saveReport", Map.of("messageId", messageId, "fileName", "sales",
                "pdfUrl", "http://dmc/sales.pdf", "wordUrl", "http://dmc/sales.docx"), headers));
        // generateReport looks up the stored report by messageId and returns its fileName.
        assertEquals("sales", post("/api/ai/agileData/autoData/generateReport", Map.of("messageId", messageId), headers).get("fileName"));
        // downLoadType word selects the stored wordUrl.
        assertEquals("http://dmc/sales.docx", post("/api/ai/agileData/autoData/getDownLoadUrl", Map.of("messageId", messageId, "downLoadType", "word"), headers)
                .get("downLoadUrl"));
        // messageId + 1 was never saved, so the lookup misses and a message is expected instead of
        // a URL.
        assertEquals("report not found", post("/api/ai/agileData/autoData/getDownLoadUrl", Map.of("messageId", messageId + 1, "downLoadType", "pdf"), headers)
                .get("message"));
    }

    /**
     * Injected from the context's cac.url property, so purchases are posted to the same CAC
     * address the application is configured with.
     */
    @Value("${cac.url}")
    private String cacUrl;

    /** a metric app of the assistant in KM, bought by the tenant at CAC until next year (the test's own purchase) */
    private String buyApp(String tenantId) {
        // A new app code per call, so each purchase is independent of earlier runs.
        String app = "adtBuy" + System.nanoTime();
        // Writes the app document straight into the application collection of knowledgegraphSystem
        // instead of going through an API.
        MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem").getCollection("application")
                .insertOne(new Document("code", app).append("appType", 12).append("version", "2.0").append("tenantId", "SYSTEM"));
        // expiredTime is one year from now, formatted as yyyy-MM-dd HH:mm:ss, which keeps the
        // purchase valid for the whole run.
        new RestTemplate().postForObject(cacUrl + "/api/cac/v4/authorizations/tenants/" + tenantId + "/goods/" + app,
                Collections.singletonMap("expiredTime", LocalDateTime.now().plusYears(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))), Map.class);
        return app;
    }

    /** KM pushes the bought app's data set with the app's billing goods to ChatBI, whose answer names them, and the goods are read at CAC:
     *  goods billed by usage (paymentType 0) stop at KM's billing-freeze flag, which KM does not serve, and nothing is taken off;
     *  goods of another payment type are not counted. */
    @Test
    void questionOfAnAppWithBillingGoodsIsBilledAtCac() {
        String tenantId = "adt-t13-" + System.nanoTime();
        HttpHeaders headers = salesTable("adt_sales13", tenantId, "adt-u13");
        String app = buyApp(tenantId);
        // A second client on the same MongoDB, used to attach billing goods to the app and to add
        // its data set.
        MongoDatabase system = MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem");
        // The goods id is derived as the app code plus Goods; the same id appears in the CAC
        // address below.
        system.getCollection("application").updateOne(new Document("code", app), new Document("$set", new Document("billingGoodsId", app + "Goods")));
        // The data set is tied to the app at version 2.0, matching the version in the push, and it
        // has no measures.
        system.getCollection("agiledatainquiry_data_set").insertOne(new Document("code", "adt_sales13").append("appCode", app).append("version", "2.0")
                .append("measures", Collections.emptyList()));
        Map<String, Object> push = new HashMap<>();
        push.put("appCodes", Collections.singletonList(app));
        push.put("tenantId", tenantId);
        push.put("version", "2.0");
        // The push goes to KM directly with the test's headers, and the nested response.code must
        // be 200.
        assertEquals(200, ((Map<?, ?>) new RestTemplate().postForObject(knowledgegraph.base + "knowledgegraph/scene/pushData",
                new HttpEntity<>(push, headers), Map.class).get("response")).get("code"));
        String goods = cacUrl + "/api/cac/v4/authorizations/tenants/" + tenantId + "/goods/" + app + "Goods";
        // Two rounds on the same goods, paymentType 0 and then 1. Each round posts a purchase with
        // totalUsage 5 before asking.
        for (int paymentType : new int[]{0, 1}) {
            Map<String, Object> purchase = new HashMap<>();
            purchase.put("expiredTime", LocalDateTime.now().plusYears(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            purchase.put("paymentType", paymentType);
            purchase.put("totalUsage", 5);
            new RestTemplate().postForObject(goods, purchase, Map.class);
            Map<?, ?> answer = post("/api/ai/agileData/dataPanel/processMessage", question("sales by area", "adt_sales13"), headers);
            // Round 0 expects the freeze message string, while round 1 expects no msg at all.
            assertEquals(paymentType == 0 ? "本月问数次数已冻结，请联系管理员" : null, answer.get("msg"));
            // remainingUsage is still 5 after each round, so neither payment type took anything
            // off.
            assertEquals(5, new RestTemplate().getForObject(goods, Map.class).get("remainingUsage"));
        }
    }

    /**
     * Builds the body shared by the dataPanel, snapData and SSE endpoints: the text, the asada
     * assistant code, and a single dataset id under msgExt.datasetIdList.
     */
    private static Map<String, Object> question(String text, String datasetId) {
        Map<String, Object> body = new HashMap<>();
        body.put("msgBody", Collections.singletonMap("text", text));
        body.put("asaCode", "asada");
        body.put("msgExt", Collections.singletonMap("datasetIdList", Collections.singletonList(datasetId)));
        return body;
    }

    /** The assistant's question is refused (no panel result) until the tenant buys a metric app; then ChatBI names the dataset and ADE's snapshot of its rows is logged. */
    @Test
    void boughtAppsQuestionIsAnsweredWithASnapshot() throws InterruptedException {
        String tenantId = "adt-t1b-" + System.nanoTime();
        HttpHeaders headers = salesTable("adt_sales1", tenantId, "adt-u1b");
        // Before buyApp, the same question is refused with result false and the expected message.
        Map<?, ?> refused = post("/api/ai/agileData/dataPanel/processMessage", question("sales by area", "adt_sales1"), headers);
        assertEquals(Arrays.asList(false, "当前应用未授权"), Arrays.asList(refused.get("result"), refused.get("msg")));
        buyApp(tenantId);
        // The only thing that changed is the purchase, so result true here shows the earlier
        // refusal came from the missing app.
        assertEquals(true, post("/api/ai/agileData/dataPanel/processMessage", question("sales by area", "adt_sales1"), headers).get("result"));
        // The snapData call returns the serial number used to find the MongoDB full log.
        Object serialNo = post("/api/ai/agileData/snapData/processMessage", question("sales by area", "adt_sales1"), headers).get("generateSerialNo");
        Document log = null;
        for (int i = 0; i < 50 && log == null; i++) {
            Thread.sleep(200);
            log = MongoClients.create("mongodb://localhost:27017").getDatabase("adt").getCollection("agile_data_full_log")
                    .find(new Document("generateSerialNo", Long.valueOf(String.valueOf(serialNo)))).first();
        }
        assertNotNull(log.getString("snapshotId"));
        // Follows data.context.pullData[0]. Its data.data list must hold the two rows that
        // salesTable inserted.
        Document pullData = log.get("data", Document.class).get("context", Document.class).getList("pullData", Document.class).get(0);
        assertEquals(2, pullData.get("data", Document.class).getList("data", Document.class).size());
    }

    /** A bought app's question streamed: ChatBI's events go on to ADE, and the answer card carries the snapshot. */
    @Test
    void boughtAppsQuestionIsStreamed() {
        String tenantId = "adt-t2-" + System.nanoTime();
        HttpHeaders headers = salesTable("adt_sales2", tenantId, "adt-u2");
        buyApp(tenantId);
        // The Accept header asks for text/event-stream. postForObject with String reads the whole
        // stream once the server closes it.
        headers.setAccept(Collections.singletonList(MediaType.TEXT_EVENT_STREAM));
        String stream = http.postForObject("/api/ai/agileData/sse/snapData/processMessage", new HttpEntity<>(question("sales by area", "adt_sales2"), headers), String.class);
        // The answer event must carry a snapshotId, and the stream must include a chat.done event.
        assertTrue(stream.contains("\"type\":\"answer\"") && stream.contains("\"snapshotId\""), stream);
        assertTrue(stream.contains("event:chat.done"), stream);
    }

    /** Under load: twenty questions streamed at once (a client that does not send a POST again) are all answered; the closed ChatBI stream leaves
     *  the answered emitter alone. */
    @Test
    void concurrentQuestionsAreAllStreamed() {
        String tenantId = "adt-t2c-" + System.nanoTime();
        HttpHeaders headers = salesTable("adt_sales2c", tenantId, "adt-u2c");
        buyApp(tenantId);
        // The request is built once with java.net.http, because an HttpRequest can be sent any
        // number of times. The token header is copied from the sign-in headers.
        HttpRequest request = HttpRequest.newBuilder(URI.create(http.getRootUri() + "/api/ai/agileData/sse/snapData/processMessage"))
                .header("token", headers.getFirst("token")).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(JSON.toJSONString(question("sales by area", "adt_sales2c")))).build();
        HttpClient client = HttpClient.newHttpClient();
        // Two rounds of twenty on one client. The second round starts only after every stream of
        // the first has been joined.
        for (int round = 0; round < 2; round++) {
            // Stream.generate is lazy, so limit(20) caps the sendAsync calls at twenty. collect
            // starts all of them before the first join.
            List<CompletableFuture<HttpResponse<String>>> streams = Stream.generate(() -> client.sendAsync(request, HttpResponse.BodyHandlers.ofString()))
                    .limit(20).collect(Collectors.toList());
            for (CompletableFuture<HttpResponse<String>> stream : streams) {
                // join blocks until each whole body has arrived, and every body must hold a
                // snapshot and chat.done.
                String body = stream.join().body();
                assertTrue(body.contains("\"snapshotId\"") && body.contains("event:chat.done"), body);
            }
        }
    }

    private static HttpHeaders signedIn(String tenantId, String userId) {
        String token = login(tenantId, userId);
        HttpHeaders headers = new HttpHeaders();
        // The same IAM token is put under both token and digi-middleware-auth-user, so an endpoint
        // that reads either header finds the user.
        headers.set("token", token);
        headers.set("digi-middleware-auth-user", token);
        return headers;
    }

    private Map<?, ?> post(String path, Object body, HttpHeaders headers) {
        // Unwraps the response field of this application's reply. The caller gets null when the
        // reply has no such field.
        return (Map<?, ?>) http.postForObject(path, new HttpEntity<>(body, headers), Map.class).get("response");
    }

    /** A snapshot of two sales rows pushed for the tenant's user over report/process. */
    private String pushSnapshot(String tenantId, String userId, HttpHeaders headers) {
        // A unique snapshotId per call, so the tests that push snapshots never clash.
        String snapshotId = "snap-" + System.nanoTime();
        // Hand-built JSON: bizParams names the tenant, the asker and the question. pullData has
        // one entry whose metadata describes area as a string and sales as numeric, and whose data
        // holds two rows, 12.5 and 20, for a total of 32.5.
        String snapshot = "{\"snapshotId\":\"" + snapshotId + "\",\"entry\":1,\"context\":{"
                + "\"bizParams\":{\"tenantId\":\"" + tenantId + "\",\"requestPerson\":\"" + userId + "\",\"question\":\"sales by area\"},"
                + "\"pullData\":[{\"metadata\":{\"response\":{\"data\":{\"data_name\":\"data\",\"data_type\":\"object\",\"field\":["
                + "{\"data_name\":\"area\",\"data_type\":\"string\",\"description\":\"area\"},"
                + "{\"data_name\":\"sales\",\"data_type\":\"numeric\",\"description\":\"sales\"}]}}},"
                + "\"data\":{\"data\":[{\"area\":\"north\",\"sales\":12.5},{\"area\":\"south\",\"sales\":20}]}}]}}";
        // Sets the content type on the caller's own headers object, which stays set for later
        // calls made with it.
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The response field must equal the acceptance string the endpoint returns on success.
        assertEquals("接收成功", http.postForObject("/api/ai/agileData/report/process", new HttpEntity<>(snapshot, headers), Map.class).get("response"));
        return snapshotId;
    }

    /** A pushed snapshot is kept for its asker (MySQL row, content in DMC) and its detail address names the DMC file. */
    @Test
    void pushedSnapshotIsKeptForItsAsker() {
        HttpHeaders headers = signedIn("adt-t1", "adt-u1");
        String snapshotId = pushSnapshot("adt-t1", "adt-u1", headers);
        // Looked up by snapshotId, which is unique per push.
        SnapData row = snapShotDataMapper.selectOne(new QueryWrapper<SnapData>().eq("snapshotId", snapshotId));
        assertEquals("adt-u1", row.getPerformerId());
        // The DMC content is round-tripped through fastjson to reach context.bizParams.question.
        assertEquals("sales by area", JSON.parseObject(JSON.toJSONString(dmcService.getDmcAgileData(row.getDmcId())))
                .getJSONObject("context").getJSONObject("bizParams").getString("question"));
        Map<?, ?> detail = (Map<?, ?>) http.exchange("/api/ai/agileData/queryDetail/" + snapshotId, HttpMethod.GET,
                new HttpEntity<>(headers), Map.class).getBody().get("response");
        // The detail url is DMC's preview address ending in the row's dmcId.
        assertEquals("http://localhost:9999/api/dmc/v2/file/Athena/preview/" + row.getDmcId(), detail.get("url"));
    }

    /** Lite: an Excel file uploaded to DMC goes to ChatBI, which answers per sheet (a sheet without rows fails). */
    @Test
    void uploadedExcelIsAnsweredPerSheet() throws Exception {
        // Builds an .xls file in memory: sheet sales has a header row area and amount and one data
        // row, and sheet empty has no rows.
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        try (HSSFWorkbook book = new HSSFWorkbook()) {
            Sheet sales = book.createSheet("sales");
            sales.createRow(0).createCell(0).setCellValue("area");
            sales.getRow(0).createCell(1).setCellValue("amount");
            sales.createRow(1).createCell(0).setCellValue("north");
            sales.getRow(1).createCell(1).setCellValue(12);
            book.createSheet("empty");
            book.write(xls);
        }
        HttpHeaders dmc = new HttpHeaders();
        // DMC has its own login, and its userToken goes in digi-middleware-auth-user for the
        // upload.
        dmc.set("digi-middleware-auth-user", (String) new RestTemplate().postForObject("http://localhost:9999/api/dmc/v1/auth/login",
                Collections.singletonMap("username", "adt"), Map.class).get("userToken"));
        MultiValueMap<String, Object> file = new LinkedMultiValueMap<>();
        // ByteArrayResource has no filename of its own. Overriding getFilename makes the multipart
        // part a named file, sales.xls.
        file.add("file", new ByteArrayResource(xls.toByteArray()) {
            @Override
            public String getFilename() {
                return "sales.xls";
            }
        });
        Map<?, ?> uploaded = new RestTemplate().postForObject("http://localhost:9999/api/dmc/v2/file/Athena/upload", new HttpEntity<>(file, dmc), Map.class);
        // The new file id is read from data.id in DMC's reply.
        String fileId = (String) ((Map<?, ?>) uploaded.get("data")).get("id");
        Map<String, Object> req = new HashMap<>();
        req.put("fileId", fileId);
        req.put("fileName", "sales.xls");
        req.put("fileUrl", "http://localhost:9999/api/dmc/v2/file/Athena/preview/" + fileId);
        // fileUrl points at the preview of the uploaded file, and the user is adt-u1 of tenant
        // adt-t1.
        Map<?, ?> data = (Map<?, ?>) post("/api/ai/agileData/lite/processMessage", req, signedIn("adt-t1", "adt-u1")).get("data");
        // One sheet succeeds and one fails, giving the pair 1, 1.
        assertEquals(Arrays.asList(1, 1), Arrays.asList(data.get("successResultSize"), data.get("failedResultSize")));
        List<?> sheets = (List<?>) data.get("resultDetail");
        // The first result is the sales sheet, expected with tableName sales_sales and one
        // sentence built from its two headers.
        assertEquals("sales_sales", ((Map<?, ?>) sheets.get(0)).get("tableName"));
        assertEquals(Collections.singletonList("各area的amount"), ((Map<?, ?>) sheets.get(0)).get("sentences"));
        // The second result, for the empty sheet, has result false.
        assertEquals(false, ((Map<?, ?>) sheets.get(1)).get("result"));
    }

    /** ChatBI sums up a stored snapshot; the summary is kept and given again without asking twice. */
    @Test
    void snapshotIsSummarized() {
        HttpHeaders headers = signedIn("adt-t3", "adt-u3");
        Map<String, Object> req = new HashMap<>();
        req.put("snapshotId", pushSnapshot("adt-t3", "adt-u3", headers));
        Map<?, ?> first = post("/api/ai/agileData/snapData/getAgileDataSummarize", req, headers);
        // The pushed rows give 2 rows with a total of 12.5 + 20 = 32.5.
        assertEquals("2 rows, sales total 32.5", first.get("summarizeMsg"));
        assertEquals(true, first.get("data"));
        Map<?, ?> again = post("/api/ai/agileData/snapData/getAgileDataSummarize", req, headers);
        assertEquals("2 rows, sales total 32.5", again.get("summarizeMsg"));
        // The second call still returns summarizeMsg but no summarizeData, which is what a kept
        // summary looks like as opposed to a newly asked one.
        assertNull(again.get("summarizeData"));
        req.put("snapshotId", "no-such-snapshot");
        // An unknown snapshot id gives data false.
        assertEquals(false, post("/api/ai/agileData/snapData/getAgileDataSummarize", req, headers).get("data"));
    }

    /** Rules: attribution gives one group per dimension and passes ChatBI's refusal on; fluctuation steps are the question's period and the one before. */
    @Test
    void analysisStepsFollowTheQuestion() {
        HttpHeaders headers = signedIn("adt-t3", "adt-u3");
        Map<String, Object> req = new HashMap<>();
        req.put("question", "why did sales drop");
        req.put("metric", Collections.singletonMap("code", "sales"));
        req.put("dimension", Arrays.asList(Collections.singletonMap("code", "area"), Collections.singletonMap("code", "product")));
        // Two dimensions go in and two groups come out in the same order, so the second group
        // carries product.
        List<?> groups = (List<?>) post("/api/ai/agileData/v2/analysis/attribution", req, headers).get("groupedSolutionSteps");
        assertEquals(2, groups.size());
        assertEquals(Collections.singletonMap("code", "product"), ((Map<?, ?>) groups.get(1)).get("dimension"));

        // questionDate is year and month. The steps are expected to hold that month and the month
        // before, which here crosses into the previous year.
        req.put("questionDate", "2026-01");
        List<?> steps = (List<?>) post("/api/ai/agileData/v2/analysis/fluctuate", req, headers).get("solutionStep");
        assertEquals("2026-01", ((Map<?, ?>) steps.get(0)).get("period"));
        assertEquals("2025-12", ((Map<?, ?>) steps.get(1)).get("period"));

        // Without dimension, the same attribution call is refused with msg set and an empty group
        // list.
        req.remove("dimension");
        Map<?, ?> refused = post("/api/ai/agileData/v2/analysis/attribution", req, headers);
        assertEquals("metric and dimension are required", refused.get("msg"));
        assertEquals(Collections.emptyList(), refused.get("groupedSolutionSteps"));
    }

    /** A pushed report can be shown in the presentations its data allows; one it does not allow gives no showDefine. */
    @Test
    void reportIsTransferredToAnotherPresentation() {
        HttpHeaders headers = signedIn("adt-t7", "adt-u7");
        Map<String, Object> req = new HashMap<>();
        req.put("snapshotId", pushSnapshot("adt-t7", "adt-u7", headers));
        // getTransList returns the list itself as response, not a map, so http is used here rather
        // than post, which casts to Map.
        assertEquals(Arrays.asList("table", "bar", "line", "pie"), http.postForObject("/api/ai/agileData/trans/getTransList",
                new HttpEntity<>(req, headers), Map.class).get("response"));
        req.put("transId", "bar");
        Map<?, ?> shown = post("/api/ai/agileData/trans/agileData", req, headers);
        // showDefine.showType[0].measures must be the snapshot's numeric field, sales.
        Map<?, ?> showType = (Map<?, ?>) ((List<?>) ((Map<?, ?>) shown.get("showDefine")).get("showType")).get(0);
        assertEquals(Collections.singletonList("sales"), showType.get("measures"));
        assertEquals("sales by area", ((Map<?, ?>) shown.get("querySchema")).get("question"));
        // statistic is not among the offered presentations, so showDefine is absent.
        req.put("transId", "statistic");
        assertNull(post("/api/ai/agileData/trans/agileData", req, headers).get("showDefine"));
    }

    private HttpHeaders salesTable(String table, String tenantId, String userId) {
        // All sales tables go into database dcp, which is created on first use.
        jdbc.execute("create database if not exists dcp");
        // create or replace drops any earlier table of that name, so each call starts with exactly
        // the two rows below.
        jdbc.execute("create or replace table dcp." + table + " (area varchar(20), sales decimal(10,2))");
        // North 12.5 and south 20 are the data that every row count, total and preview assertion
        // relies on.
        jdbc.update("insert into dcp." + table + " values ('north', 12.5), ('south', 20)");
        // Returns sign-in headers for the tenant and user. The table name itself is not tied to
        // the tenant.
        return signedIn(tenantId, userId);
    }

    /** A dataset table of the data engine is previewed (its fields and rows); an unknown table gives the engine's message. */
    @Test
    void datasetTableIsPreviewed() {
        HttpHeaders headers = salesTable("adt_sales9", "adt-t9", "adt-u9");
        Map<String, Object> req = new HashMap<>();
        req.put("appCode", "sales");
        req.put("tableId", "adt_sales9");
        req.put("dataset", new HashMap<>(Collections.singletonMap("datasetId", "adt_sales9")));
        Map<?, ?> res = post("/api/ai/v2/table/getTablePreviewData", req, headers);
        // Two fields, area and sales. Index 1 of the rows is expected to be south, the second row
        // inserted.
        assertEquals(2, ((List<?>) res.get("fields")).size());
        assertEquals("south", ((Map<?, ?>) ((List<?>) res.get("data")).get(1)).get("area"));
        // Only tableId changes; dataset still names the real table, yet the not-found message is
        // expected.
        req.put("tableId", "no_such_table");
        assertEquals("dataset no_such_table not found", post("/api/ai/v2/table/getTablePreviewData", req, headers).get("msg"));
    }

    /** The dataset tables of an assistant app that the user may see, with the engine's fields and the app's product version; an unknown app has none. */
    @Test
    void datasetTablesOfAnAppAreListed() throws Exception {
        HttpHeaders headers = salesTable("adt_sales9l", "adt-t9l", "adt-u9l");
        String app = "adtApp" + System.nanoTime();
        // The app and its data set are written straight into MongoDB. The data set's one sample
        // question later comes back as sentences.
        MongoDatabase system = MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem");
        system.getCollection("application").insertOne(new Document("code", app).append("appType", 12).append("version", "2.0").append("tenantId", "SYSTEM"));
        system.getCollection("agiledatainquiry_data_set").insertOne(new Document("code", "adt_sales9l").append("appCode", app).append("version", "2.0")
                .append("questions", Collections.singletonList(new Document("question", "sales by area"))));
        Map<String, Object> grant = new HashMap<>();
        grant.put("tenantId", "adt-t9l");
        grant.put("appId", app);
        grant.put("users", Collections.singletonList(Collections.singletonMap("id", "adt-u9l")));
        // Grants the user action adt_sales9l in module data-ask for the app, which lets the user
        // see that table.
        grant.put("targets", Collections.singletonList(Map.of("moduleId", "data-ask", "actionId", "adt_sales9l")));
        new RestTemplate().postForObject(System.getenv().getOrDefault("IAM_URI", "http://localhost:9999") + "/api/iam/v2/policy/batch/add",
                new HttpEntity<>(grant, headers), Map.class);
        Map<String, Object> req = new HashMap<>();
        req.put("appCode", app);
        Map<?, ?> res = null;
        // Polls once a second for up to 120 tries until tableList is present and non-empty. The
        // last reply is kept even if it is still empty.
        for (int i = 0; i < 120 && (res == null || res.get("tableList") == null || ((List<?>) res.get("tableList")).isEmpty()); i++) {
            Thread.sleep(1000);
            res = post("/api/ai/v2/table/getTableList", req, headers);
        }
        Map<?, ?> table = (Map<?, ?>) ((List<?>) res.get("tableList")).get(0);
        // Checks the table id, productVersion V2 for a data set stored at version 2.0, the sample
        // question, and sales as the first measure from the engine.
        assertEquals(Arrays.asList("adt_sales9l", "V2", Collections.singletonList("sales by area"), "sales"), Arrays.asList(table.get("tableId"),
                table.get("productVersion"), table.get("sentences"), ((Map<?, ?>) ((List<?>) table.get("measurementFields")).get(0)).get("name")));
        // An app code that was never inserted gives the expected not-found message.
        req.put("appCode", app + "None");
        assertEquals("未查询到应用", post("/api/ai/v2/table/getTableList", req, headers).get("msg"));
    }

    /** The analyst's data is read step by step for the report summary; a step on an unknown dataset gives no result. */
    @Test
    void autoDataIsReadForTheReport() {
        HttpHeaders headers = salesTable("adt_sales5", "adt-t5", "adt-u5");
        Map<String, Object> step = new HashMap<>();
        // The step names its dataset under datasetObject.metric and selects only the sales column.
        step.put("datasetObject", Collections.singletonMap("metric", "adt_sales5"));
        step.put("select", Collections.singletonList(Collections.singletonMap("dataObject", Collections.singletonMap("content", "sales"))));
        Map<String, Object> req = new HashMap<>();
        req.put("question", "sales by area");
        req.put("datasetList", Collections.singletonList(Collections.singletonMap("datasetId", "adt_sales5")));
        req.put("solutionStep", Collections.singletonList(step));
        Map<?, ?> res = post("/api/ai/agileData/autoData/getData", req, headers);
        assertEquals(true, res.get("queryResult"));
        // summarizeData is a JSON string. Parsing it reaches context.pullData[0].data.data, the
        // rows.
        List<?> rows = JSON.parseObject((String) res.get("summarizeData")).getJSONObject("context").getJSONArray("pullData")
                .getJSONObject(0).getJSONObject("data").getJSONArray("data");
        // Each row keeps only the selected sales column, one row per inserted record.
        assertEquals("[{\"sales\":12.5},{\"sales\":20.0}]", rows.toString());
        // Pointing the step at an unknown table makes queryResult false.
        step.put("datasetObject", Collections.singletonMap("metric", "no_such_table"));
        assertEquals(false, post("/api/ai/agileData/autoData/getData", req, headers).get("queryResult"));
    }
}

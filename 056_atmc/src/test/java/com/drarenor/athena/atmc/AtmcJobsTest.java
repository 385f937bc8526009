/*
 * Runs atmc end to end: start() launches the knowledgegraph jar, then the atdm and uibot jars,
 * then the Spring application itself on a port chosen in advance, and logs in once to get the
 * token that send() attaches unless a caller passes its own. Tests act through HTTP calls,
 * RabbitMQ messages, direct JdbcTemplate, Mongo and Redis writes or direct bean calls, and then
 * read the same stores to check the outcome. Work the application finishes asynchronously is
 * observed through await(), which polls a query until it yields a row. The static context, base
 * URL, token and program handles are shared by all tests, so start() must complete first and
 * stop() releases them at the end. Ids and codes are built from System.nanoTime() or random UUIDs
 * so that repeated runs against the same databases do not collide.
 */
package com.drarenor.athena.atmc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.config.SnowflakeIdConfig;
import com.drarenor.athena.atmc.email.service.EmailService;
import com.drarenor.athena.knowledgegraph.KnowledgeGraphJar;
import com.drarenor.athena.knowledgegraph.ProgramJar;
import com.drarenor.dap.middleware.lmc.appender.DwLogbackAppender;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * atmc's requests, messages and schedules through the program as started (eager beans, listeners and schedules on) with its application.yml and the
 * backends of `bash stubs/backends.sh`; requests carry a token from the IAM stand-in (port 9999). ThemeMap is the
 * knowledgegraph program (019, its built jar) started beside it.
 */
class AtmcJobsTest {

    /**
     * One client shared by send(), status() and the tests that build requests by hand; it is
     * created once at class load and never closed here.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * The running atmc application; tests take JdbcTemplate, RabbitTemplate, StringRedisTemplate,
     * Scheduler and service beans from it, so they all act on the same datasource and broker
     * connection the application uses.
     */
    private static ConfigurableApplicationContext context;
    /**
     * Root URL of atmc without a trailing slash, so every path appended to it starts with "/"; set
     * only after the context has started.
     */
    private static String base;
    /**
     * Token of user atmcU in tenant atmcT, set once in start(); it is package-private and static
     * because send(url, method, body) reads it as its default, and tests that need another
     * identity log in and pass their own token instead.
     */
    static String token;
    /**
     * knowledgegraph process; its base and domain URLs are handed to atdm, uibot and atmc at
     * start, and tests also post to it directly.
     */
    private static KnowledgeGraphJar kg;
    /**
     * uibot process; tests that reach uibot call ready("/api/env") first so they do not race its
     * start-up.
     */
    private static ProgramJar uibot;
    /**
     * atdm process, started before uibot because uibot is given atdm's domain; tests call ready on
     * it before submits that pass through it.
     */
    private static ProgramJar atdm;

    /**
     * Start order matters: the port is picked before anything runs because atdm and uibot are told
     * atmc's URI up front, atdm must exist before uibot gets its domain, and atmc comes last since
     * it needs all three URIs.
     */
    @BeforeAll
    static void start() throws Exception {
        // The argument names the log file the knowledgegraph process writes to, keeping its output
        // apart from the other programs'.
        kg = new KnowledgeGraphJar("knowledgegraph-jobs.log");
        // Reserved here rather than letting Spring pick one, because the same number must be
        // passed to atdm and uibot before atmc is running.
        int port = KnowledgeGraphJar.freePort();
        // Each extra argument overrides one property of atdm, pointing it at this run's
        // knowledgegraph and at the atmc port chosen above.
        atdm = new ProgramJar("045_atdm/target/atdm-1.0.0-SNAPSHOT.jar", "atdm-atmc.log", "--themeMap.uri=" + kg.base, "--atmc.uri=http://localhost:" + port + "/");
        // uibot gets knowledgegraph's domain and atdm's domain with a trailing slash appended,
        // plus the atmc URI on the same port.
        uibot = new ProgramJar("110_uibot/target/uibot-1.0.0-SNAPSHOT.jar", "uibot-atmc.log", "--themeMap.domainUri=" + kg.domain, "--atdm.uri=" + atdm.domain + "/",
                "--atmc.uri=http://localhost:" + port + "/");
        // Startup arguments override application.yml: the port, the three peer URIs and a submit
        // white list of wa1,wa2 that configuredGroupsAndWhiteList later checks against.
        context = SpringApplication.run(TmcApplication.class, "--server.port=" + port, "--themeMap.uri=" + kg.base, "--atmc.config.submitActivityIdWhiteList=wa1,wa2",
                "--uibot.uri=" + uibot.domain + "/", "--atdm.uri=" + atdm.domain + "/");
        // Built from the same port value passed as server.port, so it always targets this
        // application.
        base = "http://localhost:" + port;
        // The IAM URI comes from the started context's environment, so the login goes to the
        // service atmc itself is configured with; the token field of the JSON answer becomes the
        // shared token and is null if the login answer lacks it.
        token = JSON.parseObject(send(context.getEnvironment().getProperty("iam.uri") + "/api/iam/v2/identity/login", "POST",
                JSON.toJSONString(Map.of("tenantId", "atmcT", "userId", "atmcU", "passwordHash", "h", "identityType", "token")))).getString("token");
    }

    /**
     * Runs once after all tests; nothing here deletes the rows the tests inserted, which is why
     * they rely on unique ids.
     */
    @AfterAll
    static void stop() {
        // atmc is closed before its peers, so its listeners and schedules stop before the
        // processes they call go away.
        context.close();
        kg.stop();
        uibot.stop();
        atdm.stop();
    }

    /** knowledgegraph's renewal notice of an app lifts the expiry marks of the tenant's tasks and project cards of the app's projects. */
    @Test
    void appRenewalLiftsExpiry() throws Exception {
        // The nanoTime suffix makes the app code unique, and the project code is derived from it
        // by appending P, so this run's rows are the only ones the later queries match.
        String app = "atmcApp" + System.nanoTime(), project = app + "P";
        // The relation document ties the project to the app in knowledgegraph's system data; the
        // renewal notice names only the app, so this is the link by which the project is found.
        MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem").getCollection("applicationRelation")
                .insertOne(new Document(Map.of("code", project, "type", "task", "appCode", app, "version", "2.0", "tenantId", "SYSTEM")));
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        // Two expired tasks share the project code: the atmcT row must be lifted, while the atmcO
        // row is a control that must keep expired = 1 because the notice is for atmcT only.
        db.update("INSERT INTO task (tenant_id, tm_task_id, expired) VALUES ('atmcT', ?, 1), ('atmcO', ?, 1)", project, project);
        // The card of the same project in atmcT starts expired too, so the join below can match
        // only after both flags are cleared.
        db.update("INSERT INTO ptm_project_card (tenant_id, project_code, expired) VALUES ('atmcT', ?, 1)", project);
        // The notice goes to knowledgegraph, not to atmc; atmc's reaction is observed only through
        // the database, which is why the following check polls.
        assertEquals(200, JSON.parseObject(send(kg.base + "knowledgegraph/tenant/AppRenewNotice", "POST",
                "{\"tenantId\":\"atmcT\",\"appCode\":\"" + app + "\"}")).getIntValue("status"));
        // The join yields a row only when the atmcT task and its card both have expired = 0, so
        // one query covers both tables at once.
        String sql = "SELECT CONCAT(t.expired, '/', c.expired) FROM task t JOIN ptm_project_card c ON c.project_code = t.tm_task_id AND c.tenant_id = t.tenant_id "
                + "WHERE t.tm_task_id = ? AND t.expired = 0 AND c.expired = 0";
        // await keeps polling until the join returns "0/0"; if either flag is still 1 after the
        // polling window it returns null and the assertion fails.
        assertEquals("0/0", await(() -> db.queryForList(sql, String.class, project)));
        // Exactly one row of another tenant exists and it must still read atmcO/1, proving the
        // lift stayed inside the notified tenant.
        assertEquals(List.of("atmcO/1"), db.queryForList("SELECT CONCAT(tenant_id, '/', expired) FROM task WHERE tm_task_id = ? AND tenant_id <> 'atmcT'", String.class, project));
    }

    /** A clean notice of an app deletes the tenant's tasks of the app's projects with activities and messages, and its PTM cards with their to-dos. */
    @Test
    void appCleanDeletesCards() throws Exception {
        // Same unique app and project naming as the renewal test, so the clean notice can only
        // touch rows created here.
        String app = "atmcApp" + System.nanoTime(), project = app + "P";
        MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem").getCollection("applicationRelation")
                .insertOne(new Document(Map.of("code", project, "type", "task", "appCode", app, "version", "2.0", "tenantId", "SYSTEM")));
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        // The card id is the task id plus one so both are unique per run yet easy to tie together
        // in the final count query.
        long task = System.nanoTime(), card = task + 1;
        // The atmcO task uses id task + 2 and the same project code; it must survive the clean and
        // shows up as the trailing 1 in the final count.
        db.update("INSERT INTO task (id, tenant_id, tm_task_id) VALUES (?, 'atmcT', ?), (?, 'atmcO', ?)", task, project, task + 2, project);
        // An activity and a work item message hang off the atmcT task, and a backlog row off the
        // card, so the clean must cascade to all of them.
        db.update("INSERT INTO activity (task_id) VALUES (?)", task);
        // The message row is keyed by the task id in its card_id column, which is how the count
        // query finds it.
        db.update("INSERT INTO task_workitem_message (card_id, tenant_id) VALUES (?, 'atmcT')", task);
        db.update("INSERT INTO ptm_project_card (id, tenant_id, project_code) VALUES (?, 'atmcT', ?)", card, project);
        db.update("INSERT INTO ptm_backlog (tenant_id, project_card_id) VALUES ('atmcT', ?)", card);
        RabbitTemplate rabbit = context.getBean(RabbitTemplate.class);
        // A clean notice with an empty appCode is sent first on the same fanout exchange; the
        // final counts still require the atmcO task to remain, so a notice that removed more than
        // the app's rows would be caught.
        rabbit.convertAndSend("appExpireChange", "", "{\"tenantId\":\"atmcT\",\"appCode\":\"\",\"eventType\":\"clean\"}");
        // The real notice names this run's app; the empty routing key works because the exchange
        // is addressed by name only.
        rabbit.convertAndSend("appExpireChange", "", "{\"tenantId\":\"atmcT\",\"appCode\":\"" + app + "\",\"eventType\":\"clean\"}");
        // SELECT from DUAL WHERE NOT EXISTS returns one row only after the task row is gone,
        // turning a deletion into something await can wait for.
        assertEquals("gone", await(() -> db.queryForList("SELECT 'gone' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM task WHERE id = ?)", String.class, task)));
        // The five counts are activities, messages, cards, backlogs and remaining tasks of the
        // project; "0/0/0/0/1" means everything of atmcT was removed and only the atmcO task is
        // left.
        assertEquals("0/0/0/0/1", db.queryForObject("SELECT CONCAT((SELECT COUNT(*) FROM activity WHERE task_id = ?), '/', "
                + "(SELECT COUNT(*) FROM task_workitem_message WHERE card_id = ?), '/', (SELECT COUNT(*) FROM ptm_project_card WHERE id = ?), '/', "
                + "(SELECT COUNT(*) FROM ptm_backlog WHERE project_card_id = ?), '/', (SELECT COUNT(*) FROM task WHERE tm_task_id = ?))",
                String.class, task, task, card, card, project));
    }

    /** Settings page without the recycle password, share codes moved from Redis to Mongo `atmc_share_code`, cache entries added and removed by pattern. */
    @Test
    void envAndShareCodeTranslation() throws Exception {
        // /api/env is read with the shared token and parsed as a flat JSON object of settings.
        JSONObject env = JSON.parseObject(send(base + "/api/env", "GET", null));
        // ptmUri is compared with the exact configured value, trailing slash included.
        assertEquals("http://localhost:9999/", env.getString("ptmUri"));
        // Checks the key itself is absent, not merely empty or null.
        assertFalse(env.containsKey("recyclePassword"));

        // A random UUID keeps this share code apart from any left by earlier runs.
        String code = UUID.randomUUID().toString();
        // The Redis key uses the sharing-code prefix the translation scans for, with a one-hour
        // expiry so it would not linger if the move failed.
        context.getBean(StringRedisTemplate.class).opsForValue().set("atmc:athena:sharingCode:" + code, "{\"a\":1}", Duration.ofHours(1));
        // batchSize is passed as a query parameter; only the status code is checked because the
        // moved row is read back next.
        assertEquals(200, JSON.parseObject(send(base + "/api/trans/shareCode?batchSize=100", "GET", null)).getIntValue("status"));
        // The query names the target collection, page 1 and a filter on this share code, so at
        // most this test's row can come back.
        JSONArray rows = JSON.parseObject(send(base + "/api/trans/getFromMongho", "POST",
                JSON.toJSONString(Map.of("collectionName", "atmc_share_code", "pageNo", 1, "queryParam", Map.of("shareCode", code)))))
                .getJSONArray("response");
        assertEquals(1, rows.size());
        // shareContent must be the exact JSON text stored in Redis, unchanged by the move.
        assertEquals("{\"a\":1}", rows.getJSONObject(0).getString("shareContent"));
        // The atmc:test: prefix plus the UUID gives a key no other test writes.
        String key = "atmc:test:" + code;
        // The add endpoint takes key and val in the body; success is checked through Redis
        // directly rather than the response.
        send(base + "/api/atmc/v1/cache/add", "POST", JSON.toJSONString(Map.of("key", key, "val", "v")));
        assertEquals("v", context.getBean(StringRedisTemplate.class).opsForValue().get(key));
        // The pattern ends in * but starts with this code, so the reset can only match keys of
        // this test.
        send(base + "/api/atmc/v1/cache/reset/withPattern?pattern=atmc:test:" + code + "*", "GET", null);
        assertNull(context.getBean(StringRedisTemplate.class).opsForValue().get(key));
    }

    /** The translation's queries read only the collections it moves share codes and report conditions to. */
    @Test
    void transQueryReadsOnlyItsCollections() throws Exception {
        // A fresh code ties the inserted document to this test only.
        String code = UUID.randomUUID().toString();
        // atmc_other sits in the same database as the share-code collection but is not one the
        // translation moves data into.
        MongoCollection<Document> other = MongoClients.create("mongodb://localhost:27017").getDatabase("atmc_temp_data").getCollection("atmc_other");
        other.insertOne(new Document("shareCode", code));
        // The request is shaped exactly like a valid share-code query; only the collection name
        // differs, so a null response can only come from the collection check.
        JSONObject refused = JSON.parseObject(send(base + "/api/trans/getFromMongho", "POST",
                JSON.toJSONString(Map.of("collectionName", "atmc_other", "pageNo", 1, "queryParam", Map.of("shareCode", code)))));
        // The document is deleted before the assertion, so it is removed even when the check below
        // fails.
        other.deleteOne(new Document("shareCode", code));
        assertNull(refused.get("response"));
    }

    /** A task is read by its id within the caller's tenant only. */
    @Test
    void taskByIdInOwnTenant() throws Exception {
        // The second id is own + 1 so both are unique; both rows share tm_task_id tb but belong to
        // different tenants.
        long own = System.nanoTime(), other = own + 1;
        context.getBean(JdbcTemplate.class).update("INSERT INTO task (id, tenant_id, tm_task_id) VALUES (?, 'atmcT', 'tb'), (?, 'atmcO', 'tb')", own, other);
        // The caller's token belongs to atmcT, so the atmcT row must come back with its own id.
        assertEquals(own, JSON.parseObject(send(base + "/api/atmc/v1/task/getById?id=" + own, "GET", null)).getJSONObject("response").getLongValue("id"));
        // Asking for the atmcO row by its exact id must give a null response rather than the row.
        assertNull(JSON.parseObject(send(base + "/api/atmc/v1/task/getById?id=" + other, "GET", null)).get("response"));
    }

    /** The task link of a mail carries a share code of the task instead of the sender's token. */
    @Test
    void taskMailLinkCarriesShareCode() {
        // genTaskLinkUrl is called on the bean directly, not over HTTP, so the user a request
        // would normally carry is set up by hand.
        AuthoredUser user = new AuthoredUser();
        user.setTenantId("atmcT");
        user.setUserId("atmcU");
        user.setToken(token);
        // The auth context must hold the user before the call; without it the service would have
        // no sender token or tenant to work with.
        AppAuthContextHolder.getContext().setAuthoredUser(user);
        // Called with task id 5, type COMMON and the tenant atmcO; the share content read back
        // later must carry that task id.
        String link = context.getBean(EmailService.class).genTaskLinkUrl(5L, "COMMON", "atmcO");
        // Cleared at once so the hand-made user is not left set for any later direct bean call.
        AppAuthContextHolder.clearContext();
        assertFalse(link.contains(token));
        Document shared = MongoClients.create("mongodb://localhost:27017").getDatabase("atmc_temp_data").getCollection("atmc_share_code")
                .find(new Document("shareCode", link.replaceAll(".*shareCode=([^&]*).*", "$1"))).first();
        // shareContent is stored as JSON text, so it is parsed again before the task id is read.
        assertEquals(5L, JSON.parseObject(shared.getString("shareContent")).getLongValue("taskId"));
    }

    /** deployer-service's token-less cache reset clears the caches of atmc's uibot and atdm. */
    @Test
    void cacheResetReachesUibotAndAtdm() throws Exception {
        // The keys are written straight into the same Redis atmc uses, under the cache prefixes of
        // uibot and atdm.
        StringRedisTemplate redis = context.getBean(StringRedisTemplate.class);
        // A UUID suffix keeps these keys apart from real cache entries and from earlier runs.
        String id = UUID.randomUUID().toString();
        redis.opsForValue().set("uibot:cache:" + id, "v");
        redis.opsForValue().set("atdm:cache:" + id, "v");
        // Waits until both programs answer, otherwise the reset could reach a process that is
        // still starting.
        uibot.ready("/api/env");
        atdm.ready("/api/env");
        // status() sends no token header, which is the token-less call this test exercises.
        assertEquals(200, status(base + "/api/atmc/v1/cache/reset"));
        // The keys must be gone once the reset request returns, so no polling is used here.
        assertFalse(redis.hasKey("uibot:cache:" + id));
        assertFalse(redis.hasKey("atdm:cache:" + id));
    }

    /**
     * Returns only the HTTP status code, discarding the body; any exception such as a refused
     * connection is turned into 0, so a failing call shows up as expected 200 but was 0.
     */
    private static int status(String url) {
        try {
            return HTTP.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.discarding()).statusCode();
        } catch (Exception e) {
            return 0;
        }
    }

    /** A report condition is kept under a short address with uiBot data and params outside actionParams dropped. */
    @Test
    void reportConditionCache() throws Exception {
        // actionParams lists only condition.year, while the data also carry x inside condition and
        // a top-level uiBotA array; those extras must be dropped from the cached body.
        String submit = "{\"action\":{\"serviceId\":{\"tenant_id\":\"atmcT\"},\"invokeType\":\"sync\",\"executeContext\":{\"tmActivityId\":\"rpt1\"},"
                + "\"actionParams\":[{\"name\":\"condition.year\"}]},\"data\":{\"condition\":[{\"year\":2026,\"x\":1}],\"uiBotA\":[1]}}";
        // The response gives a hash code that serves as the short address of the cached condition.
        String hash = JSON.parseObject(send(base + "/api/atmc/v1/bi/data/cache", "POST", submit)).getJSONObject("response").getString("hashCode");

        JSONObject cached = JSON.parseObject(send(base + "/api/atmc/v1/bi/data/cache/" + hash, "GET", null)).getJSONObject("response");
        // invokeType sync in the submit becomes a true sync flag in the cache.
        assertTrue(cached.getBooleanValue("sync"));
        // The user id in extendParas comes from the token, since the submit body itself names no
        // user.
        assertEquals("atmcU", cached.getJSONObject("extendParas").getString("userId"));
        JSONObject parameter = JSON.parseObject(cached.getString("body")).getJSONObject("std_data").getJSONObject("parameter");
        // Worked example: condition [{"year":…,"x":1}] is reduced to [{"year":…}] because only
        // condition.year is listed in actionParams.
        assertEquals("[{\"year\":2026}]", parameter.getString("condition"));
        // The uiBotA array must not reach std_data.parameter at all.
        assertFalse(parameter.containsKey("uiBotA"));

        // Clearing answers true when the entry was removed.
        assertTrue(JSON.parseObject(send(base + "/api/atmc/v1/bi/data/cache/" + hash + "/clear", "GET", null)).getBooleanValue("response"));
        // After clearing, the address still answers but the body field is gone.
        assertNull(JSON.parseObject(send(base + "/api/atmc/v1/bi/data/cache/" + hash, "GET", null)).getJSONObject("response").get("body"));

        // An action with no fields is refused before anything is cached.
        JSONObject refused = JSON.parseObject(send(base + "/api/atmc/v1/bi/data/cache", "POST", "{\"action\":{}}"));
        assertEquals("action is empty.", refused.getString("errorMessage"));
    }

    /** A mail template is bound to activities and receivers, bound again (update), then its receivers are edited. */
    @Test
    void emailTemplateBindAndRules() throws Exception {
        // The template rows are checked straight in the database after each HTTP call.
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        // A random preview id identifies this template, so both binds below target the same
        // template.
        String preview = UUID.randomUUID().toString();
        // The body has two placeholders, the name and the activity id, filled by String.format for
        // the two binds.
        String bind = "{\"tenantId\":\"atmcT\",\"appCode\":\"app1\",\"type\":1,\"state\":1,\"previewId\":\"" + preview + "\",\"emailName\":{\"zh_CN\":\"%s\"},"
                + "\"description\":{\"zh_CN\":\"d\"},\"activityList\":[{\"taskId\":\"t1\",\"activityId\":\"%s\"}],\"receiveStaff\":[\"a@x.com\"]}";
        // First bind: name n1 on activity a1.
        assertEquals(200, JSON.parseObject(send(base + "/api/atmc/v1/email/template", "POST", String.format(bind, "n1", "a1"))).getIntValue("status"));
        // Second bind with the same preview id updates the template to name n2 and activity a2
        // instead of adding a second one.
        assertEquals(200, JSON.parseObject(send(base + "/api/atmc/v1/email/template", "POST", String.format(bind, "n2", "a2"))).getIntValue("status"));

        // queryForMap expects exactly one row, so a duplicate template for the preview id would
        // fail here.
        Map<String, Object> email = db.queryForMap("SELECT email_id, email_name FROM activity_email_management WHERE preview_id = ?", preview);
        Object emailId = email.get("email_id");
        // The name is stored as the JSON text of the language map, and it must be the second
        // bind's.
        assertEquals("{\"zh_CN\":\"n2\"}", email.get("email_name"));
        // Only a2 remains linked: the second bind replaced the activity list instead of adding to
        // it.
        assertEquals(List.of("a2"), db.queryForList("SELECT activity_id FROM activity_email_relation WHERE email_id = ?", String.class, emailId));

        send(base + "/api/atmc/v1/email/rules", "POST", "{\"emailId\":" + emailId + ",\"receiveStaff\":\"b@x.com,c@x.com,b@x.com\"}");
        assertEquals(List.of("b@x.com", "c@x.com"), db.queryForList(
                "SELECT staff_email FROM activity_email_receive_staff WHERE email_id = ? ORDER BY staff_email", String.class, emailId));
    }

    /** The rules of a project mail give the template address of its notice in the user's language, as the message centre's sync registered it. */
    @Test
    void emailRulesTemplateOfTheNotice() throws Exception {
        // The preview id is derived from the project code, so the notice registered below and the
        // template bound afterwards refer to each other.
        String project = "mailP" + System.nanoTime(), preview = "pv" + project;
        // The project gets names per language in datamap, so knowledgegraph can answer it for the
        // mail rules.
        MongoClients.create("mongodb://localhost:27017").getDatabase("datamap").getCollection("project").insertOne(new Document(Map.of("code", project,
                "name", "采购", "lang", Map.of("name", Map.of("zh_CN", "采购", "en_US", "Purchase")), "merge", false, "version", "2.0", "tenantId", "SYSTEM")));
        // Two templates are registered for the notice, one per language code with a hyphen, each
        // with its own URL.
        String settings = "{\"appCode\":\"app1\",\"notices\":[{\"id\":\"" + preview + "\",\"settings\":[{\"type\":\"email\",\"templates\":["
                + "{\"language\":\"zh-CN\",\"templateUrl\":\"http://t/zh\"},{\"language\":\"en-US\",\"templateUrl\":\"http://t/en\"}]}]}]}";
        // The sync goes to the message centre with an app header instead of a user token; its
        // answer is not checked here.
        HTTP.send(HttpRequest.newBuilder(URI.create("http://localhost:9999/api/emc/v2/config/adp/sync")).header("Content-Type", "application/json")
                .header("digi-middleware-auth-app", "app").POST(HttpRequest.BodyPublishers.ofString(settings)).build(), HttpResponse.BodyHandlers.ofString());
        // Type 3 with the project code as taskId binds the mail to the project rather than to one
        // activity.
        send(base + "/api/atmc/v1/email/template", "POST", "{\"tenantId\":\"atmcT\",\"appCode\":\"app1\",\"type\":3,\"state\":1,\"previewId\":\"" + preview
                + "\",\"emailName\":{\"zh_CN\":\"n\"},\"description\":{\"zh_CN\":\"d\"},\"activityList\":[{\"taskId\":\"" + project + "\",\"activityId\":\"a\"}],\"receiveStaff\":[\"a@x.com\"]}");
        // The email id is read back by preview id and passed as a query parameter next.
        Object emailId = context.getBean(JdbcTemplate.class).queryForObject("SELECT email_id FROM activity_email_management WHERE preview_id = ?", Object.class, preview);
        // Built by hand instead of with send() so Accept-Language en-US can be added; the token
        // header alone identifies the user.
        JSONObject rules = JSON.parseObject(HTTP.send(HttpRequest.newBuilder(URI.create(base + "/api/atmc/v1/email/rules?emailId=" + emailId))
                .header("token", token).header("Accept-Language", "en-US").build(), HttpResponse.BodyHandlers.ofString()).body());
        // The en-US URL must be chosen over the zh-CN one; the full JSON is the failure message
        // for diagnosis.
        assertEquals("http://t/en", rules.getJSONObject("response").getString("templateUrl"), rules.toJSONString());
    }

    /** A team is created with a member known to EOC; the owner finds it among his teams and by its name. */
    @Test
    void calendarTeam() throws Exception {
        // Logs atmcM in first, ignoring the answer, so atmcM exists on the platform before being
        // named as a team member.
        send("http://localhost:9999/api/iam/v2/identity/login", "POST",
                JSON.toJSONString(Map.of("tenantId", "atmcT", "userId", "atmcM", "passwordHash", "h", "identityType", "token")));
        // A random team name lets checkTeamExistByName and the list lookup find only this test's
        // team.
        String name = "team-" + UUID.randomUUID();
        // The caller atmcU is listed as a member too, with atmcM carrying a userName.
        JSONObject team = JSON.parseObject(send(base + "/api/atmc/v1/calendar/team/saveTeamMember", "POST",
                "{\"name\":\"" + name + "\",\"members\":[{\"userId\":\"atmcU\"},{\"userId\":\"atmcM\",\"userName\":\"M\"}]}")).getJSONObject("response");
        // The admin is the caller taken from the token, not a field of the request.
        assertEquals("atmcU", team.getString("adminUserId"));
        JSONArray members = team.getJSONArray("members");
        assertEquals(2, members.size());
        // The expected order puts atmcM first and the owner second in the response's member array.
        JSONObject member = members.getJSONObject(0);
        assertEquals("atmcM", member.getString("empId"));
        assertFalse(member.getBooleanValue("isOwner"));
        // The second member is the owner, atmcU.
        assertTrue(members.getJSONObject(1).getBooleanValue("isOwner"));

        JSONArray teams = JSON.parseObject(send(base + "/api/atmc/v1/calendar/team/queryAllTeamMember", "GET", null)).getJSONArray("response");
        // The first team listed must have type 0, whichever team that is.
        assertEquals(0, teams.getJSONObject(0).getIntValue("type"));
        // The new team is looked up by name anywhere in the list, since other runs may have
        // created teams too.
        assertTrue(teams.stream().anyMatch(t -> name.equals(((JSONObject) t).getString("name"))));
        assertTrue(JSON.parseObject(send(base + "/api/atmc/v1/calendar/team/checkTeamExistByName", "POST", "{\"name\":\"" + name + "\"}"))
                .getBooleanValue("response"));
    }

    /** PTM project card messages on topic `athena.ptm.message` add a card, hand it to another person and close it. */
    @Test
    void ptmProjectCardSync() throws Exception {
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        // The nanoTime id is the card id in all three messages, so each message acts on the same
        // card.
        long id = System.nanoTime();
        // Placeholders fill in messageId, operation, person in charge and state; each message
        // needs a new messageId (m1, m2, m3) for the listener to treat it as a new message.
        String message = "{\"messageId\":\"%s\",\"type\":\"projectCard\",\"operation\":\"%s\",\"user\":{\"userId\":\"atmcU\",\"tenantId\":\"atmcT\","
                + "\"token\":\"" + token + "\"},\"data\":{\"projectCard\":{\"id\":" + id + ",\"personInCharge\":\"%s\",\"projectCode\":\"pc1\","
                + "\"name\":\"card\",\"engine\":\"PTM\",\"state\":%d,\"hidden\":false},\"project\":[],\"relatedUsers\":[]}}";
        // The id is concatenated into the SQL; the third part reads 1 once closed_time is set and
        // 0 while it is null.
        String sql = "SELECT CONCAT(person_in_charge, '/', state, '/', closed_time IS NOT NULL) FROM ptm_project_card WHERE id = " + id;
        RabbitTemplate rabbit = context.getBean(RabbitTemplate.class);
        // The routing key targets atmc's binding on the PTM exchange.
        rabbit.convertAndSend("athena.ptm.message", "athena.ptm.message.atmc", String.format(message, "m1", "ADD", "atmcU", 1));
        // After ADD the card belongs to atmcU with state 1 and no closing time.
        assertEquals("atmcU/1/0", await(() -> db.queryForList(sql, String.class)));
        rabbit.convertAndSend("athena.ptm.message", "athena.ptm.message.atmc", String.format(message, "m2", "CHANGE", "atmcM", 1));
        // The old row already exists, so without the filter await would return atmcU/1/0 at once;
        // only a row now led by atmcM counts as the change being applied.
        assertEquals("atmcM/1/0", await(() -> db.queryForList(sql, String.class).stream().filter(v -> v.startsWith("atmcM")).collect(Collectors.toList())));
        rabbit.convertAndSend("athena.ptm.message", "athena.ptm.message.atmc", String.format(message, "m3", "CLOSE", "atmcM", 3));
        // Likewise the filter on a trailing /1 waits for closed_time to be set, and the full value
        // checks state 3 and the new person together.
        assertEquals("atmcM/3/1", await(() -> db.queryForList(sql, String.class).stream().filter(v -> v.endsWith("/1")).collect(Collectors.toList())));
    }

    /** The tenant's tasks list each project of the PTM cards that PTM messages added once, named after the project. */
    @Test
    void tenantTasksFromPtmCards() throws Exception {
        // The project code embeds the id, so only this test's two cards share it.
        long id = System.nanoTime();
        // Each card gets messageId t<id> and card id <id>; the project name "P <id>" is what the
        // task list must show.
        String code = "pc" + id, card = "{\"messageId\":\"t%d\",\"type\":\"projectCard\",\"operation\":\"ADD\",\"user\":{\"userId\":\"atmcU\",\"tenantId\":\"atmcT\","
                + "\"token\":\"" + token + "\"},\"data\":{\"projectCard\":{\"id\":%d,\"personInCharge\":\"atmcU\",\"projectCode\":\"" + code + "\","
                + "\"projectName\":\"P " + id + "\",\"engine\":\"PTM\",\"state\":1,\"hidden\":false},\"project\":[],\"relatedUsers\":[]}}";
        RabbitTemplate rabbit = context.getBean(RabbitTemplate.class);
        // Two ADD messages for two distinct cards with the same project code.
        rabbit.convertAndSend("athena.ptm.message", "athena.ptm.message.atmc", String.format(card, id, id));
        rabbit.convertAndSend("athena.ptm.message", "athena.ptm.message.atmc", String.format(card, id + 1, id + 1));
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        // HAVING COUNT(*) = 2 yields a row only when both cards are stored, so await waits for the
        // second message as well.
        assertEquals("2", await(() -> db.queryForList("SELECT COUNT(*) FROM ptm_project_card WHERE project_code = ? HAVING COUNT(*) = 2", String.class, code)));
        JSONArray tasks = JSON.parseObject(send(base + "/api/atmc/v1/task/tenantid/tasks", "GET", null)).getJSONArray("response");
        // Rows are filtered by tmTaskId, since the tenant's list holds tasks from other tests as
        // well.
        List<Object> mine = tasks.stream().filter(t -> code.equals(((JSONObject) t).getString("tmTaskId"))).collect(Collectors.toList());
        // One entry for the project even though two cards point at it.
        assertEquals(1, mine.size());
        // The entry is named from the cards' projectName field.
        assertEquals("P " + id, ((JSONObject) mine.get(0)).getString("name"));
    }

    /** Tasks of a project by day and person in charge, the user's own PTM cards and those of whoever made him his agent in EOC. */
    @Test
    void tasksByPersonInChargeAndDay() throws Exception {
        long id = System.nanoTime();
        // A unique boss user per run, so the agent relation below is new each time.
        String code = "qc" + id, boss = "atmcB" + id;
        // The boss logs in with his own token, which is then used to register atmcU as his agent.
        String bossToken = JSON.parseObject(send("http://localhost:9999/api/iam/v2/identity/login", "POST",
                JSON.toJSONString(Map.of("tenantId", "atmcT", "userId", boss, "passwordHash", "h", "identityType", "token")))).getString("token");
        // The agent record is posted to EOC with the boss's token in the auth-user header; the
        // begin date lies in the past so the agency is already in force.
        HTTP.send(HttpRequest.newBuilder(URI.create("http://localhost:9999/api/eoc/v2/emp/agent")).header("Content-Type", "application/json")
                .header("digi-middleware-auth-user", bossToken).POST(HttpRequest.BodyPublishers.ofString("{\"agentId\":\"atmcU\",\"agentBeginDate\":\"2020-01-01\"}"))
                .build(), HttpResponse.BodyHandlers.ofString());
        // Placeholders fill in messageId, card id and person in charge; both cards share the
        // project code.
        String card = "{\"messageId\":\"q%d\",\"type\":\"projectCard\",\"operation\":\"ADD\",\"user\":{\"userId\":\"atmcU\",\"tenantId\":\"atmcT\","
                + "\"token\":\"" + token + "\"},\"data\":{\"projectCard\":{\"id\":%d,\"personInCharge\":\"%s\",\"projectCode\":\"" + code + "\","
                + "\"engine\":\"PTM\",\"state\":1,\"hidden\":false},\"project\":[],\"relatedUsers\":[]}}";
        RabbitTemplate rabbit = context.getBean(RabbitTemplate.class);
        // One card is atmcU's own.
        rabbit.convertAndSend("athena.ptm.message", "athena.ptm.message.atmc", String.format(card, id, id, "atmcU"));
        // The other card is the boss's; atmcU sees it only through the agent relation.
        rabbit.convertAndSend("athena.ptm.message", "athena.ptm.message.atmc", String.format(card, id + 1, id + 1, boss));
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        // Waits for both cards before querying, otherwise the query could run with one card
        // stored.
        await(() -> db.queryForList("SELECT COUNT(*) FROM ptm_project_card WHERE project_code = ? HAVING COUNT(*) = 2", String.class, code));

        // The expected interval label is today's month and day on both ends; timeInterval "1" in
        // the request is the one-day interval this matches.
        String day = java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("MM-dd"));
        // The request names only atmcU as person in charge; the boss's card must come back through
        // the agency.
        JSONArray rows = JSON.parseObject(send(base + "/api/atmc/v1/task/query/tasks", "POST",
                "{\"timeInterval\":\"1\",\"personInCharges\":[\"atmcU\"],\"tmTaskIds\":[\"" + code + "\"]}")).getJSONArray("response");
        // Each row is reduced to charge/total/mainTaskId and sorted; the boss user starts with
        // atmcB, so his row sorts before atmcU's; each mainTaskId is the card id after a leading
        // comma.
        assertEquals(List.of(boss + "/1/," + (id + 1), "atmcU/1/," + id), rows.stream().map(r -> (JSONObject) r)
                .peek(r -> assertEquals(day + "~" + day, r.getString("timeInterval")))
                .map(r -> r.getString("charge") + "/" + r.getString("total") + "/" + r.getString("mainTaskId")).sorted().collect(Collectors.toList()));

        // The same request with an empty tmTaskIds list must be refused.
        JSONObject refused = JSON.parseObject(send(base + "/api/atmc/v1/task/query/tasks", "POST",
                "{\"timeInterval\":\"1\",\"personInCharges\":[\"atmcU\"],\"tmTaskIds\":[]}"));
        // The refusal is recognised by error code 9997.
        assertEquals("9997", refused.getString("errorCode"));
    }

    /**
     * Calls the query up to 100 times with 200 ms pauses, about 20 s in all, and returns the first
     * element of the first non-empty result; it returns null on timeout so the caller's assertion
     * fails, and an exception from the query ends the wait at once instead of being retried.
     */
    static String await(Callable<List<String>> rows) throws Exception {
        // Callers that wait for a condition rather than a row map true to List.of("") and false to
        // an empty list, reusing the same loop.
        for (int i = 0; i < 100; i++) {
            List<String> found = rows.call();
            if (!found.isEmpty()) {
                return found.get(0);
            }
            Thread.sleep(200);
        }
        return null;
    }

    /** Page number 0 stops the log upload, any other starts it again. */
    @Test
    void juggTogglesLogUpload() throws Exception {
        // pageNumber 0 is the value that stops log upload; the endpoint answers the plain text ok.
        assertEquals("ok", send(base + "/test/jugg/change/lmc", "POST", "{\"pageNumber\":0}"));
        // The application runs in this JVM, so the appender's static flag can be read directly
        // after the call.
        assertTrue(DwLogbackAppender.IsStop);
        // Any other page number, 2 here, turns upload back on; it also leaves the flag as later
        // tests expect.
        send(base + "/test/jugg/change/lmc", "POST", "{\"pageNumber\":2}");
        assertFalse(DwLogbackAppender.IsStop);
    }

    /** The log switch names the settings it prints without their values. */
    @Test
    void juggPrintsNoSettingValues() throws Exception {
        // System.out is swapped for a buffer around the call, because the endpoint prints to
        // standard output rather than answering the settings.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes every println land in the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            send(base + "/test/jugg/change/lmc", "POST", "{\"pageNumber\":2}");
        } finally {
            // Restored in finally so a failing request does not leave standard output captured for
            // the rest of the run.
            System.setOut(out);
        }
        // The setting name must appear in what was printed.
        assertTrue(printed.toString().contains("spring.datasource.password"));
        // No name=value pair may appear, so the value itself is not printed.
        assertFalse(printed.toString().contains("spring.datasource.password="));
    }

    /** At start the program holds one Snowflake worker id 0-7 in Redis under its host address and port, with a lease. */
    @Test
    void snowflakeWorkerIdLease() throws Exception {
        StringRedisTemplate redis = context.getBean(StringRedisTemplate.class);
        // The lease value is the host address and atmc's port, which is what keeps two instances
        // on one host apart.
        String host = InetAddress.getLocalHost().getHostAddress() + ":" + context.getEnvironment().getProperty("server.port");
        // Worker ids run over 0 to 7, so the eight keys are scanned; getExpire is -1 for a key
        // without expiry and -2 for a missing one, so > 0 requires a live lease.
        assertTrue(IntStream.range(0, 8).mapToObj(i -> "atmc:Snowflake:WorkerId:" + i)
                .anyMatch(key -> host.equals(redis.opsForValue().get(key)) && redis.getExpire(key) > 0));
    }

    /** A second instance on the same host (another port) takes a worker id of its own, not the program's. */
    @Test
    void snowflakeWorkerIdPerInstance() {
        // The program's own config bean, whose workerId is compared with the second instance's.
        SnowflakeIdConfig program = context.getBean(SnowflakeIdConfig.class);
        // A child context on top of the running one gets a second SnowflakeIdConfig that can use
        // the parent's beans, such as Redis.
        try (AnnotationConfigApplicationContext other = new AnnotationConfigApplicationContext()) {
            other.setParent(context);
            // server.port 1 at highest priority makes this instance's host:port value differ from
            // the program's on the same host.
            other.getEnvironment().getPropertySources().addFirst(new MapPropertySource("other", Map.of("server.port", "1")));
            other.register(SnowflakeIdConfig.class);
            other.refresh();
            // lockWorkerId is called explicitly to take a lease for the second instance.
            other.getBean(SnowflakeIdConfig.class).lockWorkerId();
            // workerId is private, so both values are read by reflection; equal values would mean
            // two instances share an id.
            assertNotEquals(ReflectionTestUtils.getField(program, "workerId"), ReflectionTestUtils.getField(other.getBean(SnowflakeIdConfig.class), "workerId"));
        } finally {
            // Reinitialises the shared SnowflakeIdWorker with 0 and the program's worker id, so
            // ids made later in the run use the program's worker id whatever the second instance
            // set; the cast needs the field to hold a long.
            SnowflakeIdWorker.getInstance().init(0, (long) ReflectionTestUtils.getField(program, "workerId"));
        }
    }

    /** A BPM (and a task engine) process message adds a project card and its flow card from the task definition, with the activities
     * of the project, and the card reaches the clients of its person in charge through AIM; one without a person in charge is
     * counted in Mongo and dropped. */
    @Test
    void bpmProcessCreatesCards() throws Exception {
        // The process serial number is the project code with S appended; the later variants add E
        // and B.
        String project = "bpmP" + System.nanoTime(), serial = project + "S";
        com.mongodb.client.MongoDatabase datamap = MongoClients.create("mongodb://localhost:27017").getDatabase("datamap");
        // The project and its one task node are written to datamap so the card and its activity
        // can be built from them.
        datamap.getCollection("project").insertOne(new Document(Map.of("code", project, "name", "采购", "merge", false, "version", "2.0", "tenantId", "SYSTEM")));
        // The node code is the project code with A; its name is what the activity row must carry.
        datamap.getCollection("task").insertOne(new Document(Map.of("code", project + "A", "name", "审核", "projectCode", project,
                "expectedDuration", Map.of("type", "DAY", "value", 1), "version", "2.0", "tenantId", "SYSTEM")));
        // Placeholders fill in the serial number and person in charge; the engine is FlowEngine,
        // and the task-engine case is built by string replacement.
        String message = "{\"type\":\"project\",\"engine\":\"FlowEngine\",\"message\":[{\"processSerialNumber\":\"%s\",\"tenantId\":\"atmcT\",\"token\":\""
                + token + "\",\"tmTaskId\":\"" + project + "\",\"state\":1,\"createTime\":\"2026-12-01 08:00:00\",\"data\":{\"personInCharge\":\"%s\"}}]}";
        RabbitTemplate rabbit = context.getBean(RabbitTemplate.class);
        // The two-argument convertAndSend uses the default exchange, so the queue name is the
        // routing key.
        rabbit.convertAndSend("BPM_MESSAGE_TO_ATMC", String.format(message, serial, "atmcU"));
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        // main_task_id > 0 concatenates as 1, so "atmcU/1" means the flow card was made with its
        // person in charge and linked to a project card.
        assertEquals("atmcU/1", await(() -> db.queryForList("SELECT CONCAT(t.person_in_charge_name, '/', t.main_task_id > 0) FROM bpm_process p "
                + "JOIN task t ON t.id = p.task_id WHERE p.process_serial_number = ?", String.class, serial)));
        // Two task rows carry the project code, the project card and its flow card; the activity
        // name is stored as JSON text, hence the quotes around it.
        assertEquals("2/\"审核\"", db.queryForObject("SELECT CONCAT((SELECT COUNT(*) FROM task WHERE tm_task_id = ?), '/', a.name) FROM activity a "
                + "JOIN bpm_process p ON p.id = a.bpm_process_id WHERE p.process_serial_number = ?", String.class, project, serial));

        // Polls the AIM client messages of atmcU for content mentioning the project; a non-null
        // result means a card reached his clients.
        assertNotNull(await(() -> JSON.parseObject(send("http://localhost:9999/api/aim/v2/send/message/to/client?tenantId=atmcT&userId=atmcU", "GET", null))
                .getJSONArray("response").stream().map(m -> ((JSONObject) m).getString("jsonContent")).filter(c -> c.contains(project)).collect(Collectors.toList())));
        // The same message text goes to the task-engine queue with a new serial and the engine
        // name swapped.
        rabbit.convertAndSend("TASK_ENGINE_MESSAGE_TO_ATMC", String.format(message, serial + "E", "atmcU").replace("FlowEngine", "TaskEngine"));
        assertEquals("atmcU", await(() -> db.queryForList("SELECT t.person_in_charge_name FROM bpm_process p JOIN task t ON t.id = p.task_id "
                + "WHERE p.process_serial_number = ?", String.class, serial + "E")));

        // An empty person in charge gives a message that must not be stored.
        String blank = String.format(message, serial + "B", "");
        rabbit.convertAndSend("BPM_MESSAGE_TO_ATMC", blank);
        // Failures are logged in Mongo per engine, here FlowEngine_Log.
        com.mongodb.client.MongoCollection<Document> log = MongoClients.create("mongodb://localhost:27017").getDatabase("atmc_api_log").getCollection("FlowEngine_Log");
        // The log entry is keyed by the hash code of the exact message text, so the test
        // reproduces the key from the same string; "1" is the retry count expected for this
        // message.
        assertEquals("1", await(() -> log.find(new Document("execption-message-id", blank.hashCode())).map(d -> d.get("execption-retry-count").toString())
                .into(new java.util.ArrayList<>())));
        // No process row may exist for the blank-owner serial.
        assertEquals(0, db.queryForObject("SELECT COUNT(*) FROM bpm_process WHERE process_serial_number = ?", Integer.class, serial + "B"));
    }

    /** A BPM message without its message list is tried as often as `bpm.mq.retryCount` says (3), each failure counted in Mongo, then
     * dropped, not delivered again and again. */
    @Test
    void bpmMessageWithoutMessagesDropped() throws Exception {
        // The n field holds nanoTime so the text, and with it the hash code used as the log key,
        // differs on each run.
        String message = "{\"type\":\"task\",\"engine\":\"FlowEngine\",\"message\":[],\"n\":" + System.nanoTime() + "}";
        context.getBean(RabbitTemplate.class).convertAndSend("BPM_MESSAGE_TO_ATMC", message);
        com.mongodb.client.MongoCollection<Document> log = MongoClients.create("mongodb://localhost:27017").getDatabase("atmc_api_log").getCollection("FlowEngine_Log");
        // The query reads the retry counts of the log entries with this message's hash.
        Callable<List<String>> count = () -> log.find(new Document("execption-message-id", message.hashCode())).map(d -> d.get("execption-retry-count").toString())
                .into(new java.util.ArrayList<>());
        // First waits until at least one failure has been logged.
        assertNotNull(await(count));
        // Then waits two more seconds so the remaining attempts have time to happen before the
        // count is read.
        Thread.sleep(2000);
        // Exactly one log document with count 3 means the attempts stopped at 3 and updated a
        // single entry.
        assertEquals(List.of("3"), count.call());
    }

    /** A closed PTM project card reports to its person in charge, through AIM, the share of its projects closed on time against 90%. */
    @Test
    void ptmCardCloseReportsOnTimeRate() throws Exception {
        // Two cards, id and id + 1, are closed with the same project list except for the second
        // project's due day.
        long id = System.nanoTime();
        String close = "{\"messageId\":\"r%d\",\"type\":\"projectCard\",\"operation\":\"CLOSE\",\"user\":{\"userId\":\"atmcU\",\"tenantId\":\"atmcT\","
                + "\"token\":\"" + token + "\"},\"data\":{\"projectCard\":{\"id\":%d,\"personInCharge\":\"atmcU\",\"projectCode\":\"rc1\",\"engine\":\"PTM\","
                + "\"state\":3,\"hidden\":false,\"startTime\":\"2026-12-01 00:00:00\",\"endTime\":\"2026-12-10 00:00:00\"},\"relatedUsers\":[],\"project\":["
                + "{\"id\":1,\"dueDate\":\"2026-12-10 00:00:00\",\"closedTime\":\"2026-12-09 00:00:00\"},{\"id\":2,\"dueDate\":\"2026-12-%s 00:00:00\",\"closedTime\":\"2026-12-05 00:00:00\"}]}}";
        RabbitTemplate rabbit = context.getBean(RabbitTemplate.class);
        // Worked example: the first card has 1 of 2 projects on time, 50%, under 90%.
        rabbit.convertAndSend("athena.ptm.message", "athena.ptm.message.atmc", String.format(close, id, id, "01"));
        // The second card has 2 of 2 on time, 100%, at or above 90%.
        rabbit.convertAndSend("athena.ptm.message", "athena.ptm.message.atmc", String.format(close, id + 1, id + 1, "06"));
        // Reads atmcU's reminder messages and keeps only those of these two cards, as id/status
        // sorted.
        Callable<List<String>> reports = () -> JSON.parseObject(send("http://localhost:9999/api/aim/v2/send/message/remind/to/client?tenantId=atmcT&userId=atmcU", "GET", null))
                .getJSONArray("response").stream().map(m -> ((JSONObject) m).getJSONObject("content"))
                .filter(c -> c.getString("id").equals(String.valueOf(id)) || c.getString("id").equals(String.valueOf(id + 1)))
                .map(c -> c.getString("id") + "/" + c.getString("status")).sorted().collect(Collectors.toList());
        // Waits until both reports arrive before comparing.
        await(() -> reports.call().size() == 2 ? List.of("") : List.of());
        // The card at 50% must report status 1 and the card at 100% status 0.
        assertEquals(List.of(id + "/1", (id + 1) + "/0"), reports.call());
    }

    /** A closed PTM project card is mailed through EMC to the receivers of its project's close template (bound as a mail template is bound to activities),
     * the template filled with the card; a card of a project without a template sends no mail. */
    @Test
    void ptmCardCloseMailsTemplate() throws Exception {
        long id = System.nanoTime();
        // The receiver address embeds the id, so the mail list below holds only mails for this
        // test.
        String project = "mc" + id, preview = "pv" + id, to = id + "@x.com";
        // The close template is bound type 3 to the project code with no activity id.
        assertEquals(200, JSON.parseObject(send(base + "/api/atmc/v1/email/template", "POST", "{\"tenantId\":\"atmcT\",\"appCode\":\"app1\",\"type\":3,"
                + "\"state\":1,\"previewId\":\"" + preview + "\",\"emailName\":{\"zh_CN\":\"n\"},\"description\":{\"zh_CN\":\"d\"},\"activityList\":[{\"taskId\":\""
                + project + "\"}],\"receiveStaff\":[\"" + to + "\"]}")).getIntValue("status"));
        String close = "{\"messageId\":\"e%d\",\"type\":\"projectCard\",\"operation\":\"CLOSE\",\"user\":{\"userId\":\"atmcU\",\"tenantId\":\"atmcT\","
                + "\"token\":\"" + token + "\"},\"data\":{\"projectCard\":{\"id\":%d,\"personInCharge\":\"atmcU\",\"projectCode\":\"%s\",\"name\":\"Card\","
                + "\"engine\":\"PTM\",\"state\":3,\"hidden\":false},\"project\":[],\"relatedUsers\":[]}}";
        RabbitTemplate rabbit = context.getBean(RabbitTemplate.class);
        // The card of project X has no template bound and is closed first.
        rabbit.convertAndSend("athena.ptm.message", "athena.ptm.message.atmc", String.format(close, id, id, project + "X"));
        // The card of the bound project is closed second.
        rabbit.convertAndSend("athena.ptm.message", "athena.ptm.message.atmc", String.format(close, id + 1, id + 1, project));
        // Each mail is reduced to template id, card id and the project name inside the mail data.
        Callable<List<String>> mails = () -> JSON.parseObject(send("http://localhost:9999/api/emc/v1/message/email?address=" + to, "GET", null))
                .getJSONArray("response").stream().map(m -> ((JSONObject) m)).map(m -> m.getString("templateId") + "/"
                        + m.getJSONObject("data").getString("id") + "/" + m.getJSONObject("data").getJSONObject("data").getString("projectName")).collect(Collectors.toList());
        // The first mail must use the preview id as template and carry the second card's id and
        // name, Card.
        assertEquals(preview + "/" + (id + 1) + "/Card", await(mails));
        // Exactly one mail reached the address once the first has arrived.
        assertEquals(1, mails.call().size());
    }

    /** The owner marks a BPM to-do important, then closes it with an action, which closes its child to-do too; a to-do's approval state
     * is set and a PTM to-do is closed for data uniformity. */
    @Test
    void bpmBacklogImportanceAndAction() throws Exception {
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        // The child's id is the parent's plus one; its group_id points at the parent, which is how
        // it counts as the parent's child.
        long parent = System.nanoTime(), child = parent + 1;
        // sign_type 1 is set on the step both work items hang off.
        db.update("INSERT INTO bpm_activity_step (id, sign_type) VALUES (?, 1)", parent);
        db.update("INSERT INTO bpm_activity_workitem (id, activity_step_id, group_id, state) VALUES (?, ?, 0, 1), (?, ?, ?, 1)", parent, parent, child, parent, parent);
        // Importance 2 is set on the parent by the caller, its owner.
        send(base + "/api/atmc/v1/backlog/" + parent + "/importance/2", "POST", null);
        // setaction closes the parent with action agree.
        assertEquals(200, JSON.parseObject(send(base + "/api/atmc/v1/backlog/setaction", "POST", "{\"backlogId\":" + parent + ",\"actionId\":\"agree\"}")).getIntValue("status"));
        // The parent reads importance 2 with source self, state 3 and action agree; the child gets
        // state 3 and agree but no importance, so the action cascades while importance does not.
        assertEquals(List.of("2/self/3/agree", "-/-/3/agree"), db.queryForList("SELECT CONCAT(IFNULL(importance, '-'), '/', IFNULL(importance_source, '-'), '/', state, '/', action_id) "
                + "FROM bpm_activity_workitem WHERE id IN (?, ?) ORDER BY id", String.class, parent, child));

        // A backlog row with the same id gets an approval state next.
        db.update("INSERT INTO backlog (id) VALUES (?)", parent);
        send(base + "/api/atmc/v1/backlog/updateApprovalState", "POST", "{\"backlogId\":" + parent + ",\"approvalState\":\"agree\"}");
        assertEquals("agree", db.queryForObject("SELECT approval_state FROM backlog WHERE id = ?", String.class, parent));

        // A PTM backlog keyed by the same id starts open.
        db.update("INSERT INTO ptm_backlog (backlog_id, closed) VALUES (?, 0)", parent);
        // dataFrom PTM routes the close to the PTM backlog table.
        send(base + "/api/atmc/v1/backlog/closeDataUniformityBacklog", "POST", "{\"id\":" + parent + ",\"actionId\":\"sync\",\"dataFrom\":\"PTM\"}");
        // closed 1 and action sync show it was closed with the given action.
        assertEquals("1/sync", db.queryForObject("SELECT CONCAT(closed, '/', action_id) FROM ptm_backlog WHERE backlog_id = ?", String.class, parent));
    }

    /** A BPM project card's panel shows its phase with the flow card's activity; BPM cards are granted without an app purchase
     * (only PTM cards are checked against CAC); its own panel, read with the tenant's company list from EOC, shows its owner and flow card;
     * once the node is closed, its one activity counts once as finished. */
    @Test
    void bpmTaskPanel() throws Exception {
        String project = "panelP" + System.nanoTime();
        // bpmProject returns the project card's id as text once the flow card exists.
        String id = bpmProject(project, "atmcU");
        JSONObject panel = JSON.parseObject(send(base + "/api/atmc/v1/task/panel/taskEnginePanelInfo?taskId=" + id, "GET", null)).getJSONObject("response");
        // The BPM card has app permission without any CAC purchase, is not PTM, and the caller
        // atmcU is its owner.
        assertEquals("true/false/true", panel.getJSONObject("task").getString("hasAppPermission") + "/" + panel.getString("isPTM") + "/" + panel.getJSONObject("task").getString("isOwner"));
        // The first task code of the first activity of the selected route holds the node of the
        // phase.
        JSONObject activity = panel.getJSONObject("route").getJSONObject("selectRoute").getJSONArray("activities").getJSONObject(0).getJSONArray("taskCodes").getJSONObject(0);
        // The node is the project's task A, with one activity in total and state 0, not finished.
        assertEquals(project + "A/1/0", activity.getString("id") + "/" + activity.getString("totalCount") + "/" + activity.getString("state"));
        JSONObject own = JSON.parseObject(send(base + "/api/atmc/v1/task/panel/" + id, "GET", null)).getJSONObject("response").getJSONObject("task");
        // The project's own panel shows the same id, ownership and one flow card.
        assertEquals(id + "/true/1", own.getString("id") + "/" + own.getString("isOwner") + "/" + own.getString("subTaskCount"));
        // Closing every activity of the project's flow cards sets up the finished count.
        context.getBean(JdbcTemplate.class).update("UPDATE activity SET state = 3 WHERE task_id IN (SELECT id FROM task WHERE main_task_id = ?)", id);
        JSONObject closed = JSON.parseObject(send(base + "/api/atmc/v1/task/panel/taskEnginePanelInfo?taskId=" + id, "GET", null)).getJSONObject("response")
                .getJSONObject("route").getJSONObject("selectRoute").getJSONArray("activities").getJSONObject(0).getJSONArray("taskCodes").getJSONObject(0);
        // Worked example: one activity, now closed, gives finished 1 of total 1.
        assertEquals("1/1", closed.getString("finishedCount") + "/" + closed.getString("totalCount"));
    }

    /** A flow card's branch route, kept with its pass from the first activity, shows that chain from a first activity without parent;
     * a branch route with no steps kept shows none. */
    @Test
    void branchRouteOfTaskPanel() throws Exception {
        // A BPM flow card to hang the routes on.
        String id = bpmProject("routeP" + System.nanoTime(), "atmcU");
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        long route = System.nanoTime();
        // Both routes belong to the same flow card; the first passes a then b, the second a then
        // c.
        db.update("INSERT INTO route (id, route_name, pass, task_id, branch_index) VALUES (?, '路线1', 'a,b', ?, 1), (?, '路线2', 'a,c', ?, 1)", route, id, route + 1, id);
        // Only the first route has kept steps: u2 after u1, plus a u1 entry with no route and no
        // predecessor.
        db.update("INSERT INTO route_detail (route_id, task_id, task_uid, pre_task_uid) VALUES (?, ?, 'u2', 'u1'), (NULL, ?, 'u1', NULL)", route, id, id);
        // The route id is appended to this prefix per request.
        String panel = base + "/api/atmc/v1/task/panel/getTaskEnginePanelInfo?taskId=" + id + "&routeId=";
        JSONArray activities = JSON.parseObject(send(panel + route, "GET", null)).getJSONObject("response").getJSONObject("route").getJSONObject("selectRoute")
                .getJSONArray("activities");
        // The first route gives the chain a with no parent then b with parent a.
        assertEquals(List.of("a/null", "b/a"), activities.stream().map(o -> ((JSONObject) o).getString("id") + "/" + ((JSONObject) o).getString("parent"))
                .collect(Collectors.toList()));
        // The second route has no kept steps, so it shows no activities despite its pass listing a
        // and c.
        assertEquals(0, JSON.parseObject(send(panel + (route + 1), "GET", null)).getJSONObject("response").getJSONObject("route").getJSONObject("selectRoute")
                .getJSONArray("activities").size());
    }

    /** A user's new-item statistics count his unread open BPM project cards and to-dos of his tenant. */
    @Test
    void projectNewItemStatistics() throws Exception {
        // A new user per run, so his counts start from zero.
        String user = "atmcN" + System.nanoTime();
        String own = JSON.parseObject(send("http://localhost:9999/api/iam/v2/identity/login", "POST",
                JSON.toJSONString(Map.of("tenantId", "atmcT", "userId", user, "passwordHash", "h", "identityType", "token")))).getString("token");
        // One BPM project card with this user in charge counts as the one unread task.
        assertNotNull(bpmProject("newP" + System.nanoTime(), user));
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        long step = System.nanoTime();
        // A step of tenant atmcT that the new user's work items hang off.
        db.update("INSERT INTO bpm_activity_step (id, tenant_id) VALUES (?, 'atmcT')", step);
        // Two work items of the user: read_count 0 and read_count 2; only the first is unread.
        db.update("INSERT INTO bpm_activity_workitem (id, activity_step_id, performer_id, read_count) VALUES (?, ?, ?, 0), (?, ?, ?, 2)", step, step, user, step + 1, step, user);
        // Built by hand to send only the user's own token header.
        String body = HTTP.send(HttpRequest.newBuilder(URI.create(base + "/api/atmc/v1/project/statistics/newItem")).header("token", own).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        JSONObject counts = JSON.parseObject(body).getJSONObject("response");
        // Worked example: the two work items give one unread to-do, and the one card gives one
        // unread task.
        assertEquals("1/1", counts.getString("unreadBacklogCount") + "/" + counts.getString("unreadTaskCount"));
    }

    /** A BPM to-do's approval list shows its activity's steps in order; a finished or-sign step keeps only the performers who signed. */
    @Test
    void bpmApprovalSteps() throws Exception {
        String project = "apprP" + System.nanoTime();
        // The project supplies the serial and node the approval request names.
        assertNotNull(bpmProject(project, "atmcU"));
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        long act = System.nanoTime();
        // The activity ties the serial number to the node code.
        db.update("INSERT INTO bpm_activity (id, process_serial_number, activity_id, create_time) VALUES (?, ?, ?, NOW())", act, project + "S", project + "A");
        // Two steps with sign_type 2, the or-sign: ap1 with state 3 and the earlier create time,
        // ap2 with state 1 and the later one.
        db.update("INSERT INTO bpm_activity_step (id, activity_id, tenant_id, bpm_activity_id, state, sign_type, create_time) VALUES "
                + "(?, ?, 'atmcT', 'ap1', 3, 2, '2026-12-01 09:00:00'), (?, ?, 'atmcT', 'ap2', 1, 2, '2026-12-01 10:00:00')", act + 1, act, act + 2, act);
        // Under ap1 atmcU signed and closed, while atmcX is still open; under ap2 atmcM is open.
        db.update("INSERT INTO bpm_activity_workitem (id, activity_step_id, performer_id, state, closed_time) VALUES (?, ?, 'atmcU', 3, '2026-12-01 09:30:00'), "
                + "(?, ?, 'atmcX', 1, NULL), (?, ?, 'atmcM', 1, NULL)", act + 3, act + 1, act + 4, act + 1, act + 5, act + 2);
        // The request names the serial, the node and atmcM's work item.
        String request = "{\"processInstances\":[{\"processSerialNumber\":\"" + project + "S\",\"tmActivityIds\":[\"" + project + "A\"],\"workitemId\":" + (act + 5) + "}]}";
        JSONArray steps = JSON.parseObject(send(base + "/api/atmc/v1/approval/task", "POST", request)).getJSONArray("response");
        // Steps come in creation order; the finished or-sign step ap1 keeps atmcU only, dropping
        // unsigned atmcX, and ap2 keeps atmcM.
        assertEquals(List.of("ap1/3/[atmcU]", "ap2/1/[atmcM]"), steps.stream().map(o -> (JSONObject) o).map(o -> o.getString("bpmActivityId") + "/" + o.getString("state") + "/"
                + o.getJSONArray("workitemList").stream().map(w -> ((JSONObject) w).getString("performerId")).collect(Collectors.toList())).collect(Collectors.toList()));
    }

    /** A BPM step message of a flow card's node adds the performer's work item (the step's mail contact and supplier read from its data). */
    @Test
    void bpmStepAddsWorkItem() throws Exception {
        String project = "stepP" + System.nanoTime();
        assertNotNull(bpmProject(project, "atmcU"));
        // The step data carry a mail contact with sendEmail false and a supplier name.
        context.getBean(RabbitTemplate.class).convertAndSend("BPM_MESSAGE_TO_ATMC", bpmStep(project, 1,
                "{\"emailMessage\":{\"contacts\":\"s@x.com\",\"sendEmail\":false},\"customTenantName\":\"供应商甲\"}"));
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        // Follows work item to step to activity by serial number; a row means the performer's work
        // item was added.
        assertEquals("atmcU", await(() -> db.queryForList("SELECT w.performer_id FROM bpm_activity_workitem w JOIN bpm_activity_step s ON s.id = w.activity_step_id "
                + "JOIN bpm_activity a ON a.id = s.activity_id WHERE a.process_serial_number = ?", String.class, project + "S")));
    }

    /** The step's message arriving completed closes the performer's to-do (backlog) and work item, and the step's overdue work item. */
    @Test
    void bpmStepCompletedClosesTodos() throws Exception {
        String project = "doneP" + System.nanoTime();
        assertNotNull(bpmProject(project, "atmcU"));
        // A step message in state 1 creates the to-do and work item.
        context.getBean(RabbitTemplate.class).convertAndSend("BPM_MESSAGE_TO_ATMC", bpmStep(project, 1, "{}"));
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        // The step id of the new to-do is read so the overdue item can be attached to it.
        String stepId = await(() -> db.queryForList("SELECT b.bpm_activity_step_id FROM backlog b JOIN bpm_activity a ON a.id = b.bpm_activity_id "
                + "WHERE a.process_serial_number = ?", String.class, project + "S"));
        // An overdue work item, type 88 of another performer, open with state 0, is attached to
        // the same step.
        db.update("INSERT INTO bpm_activity_workitem (id, activity_step_id, performer_id, state, type) VALUES (?, ?, 'atmcV', 0, 88)", System.nanoTime(), stepId);
        // The same step message again, now in state 3, completed.
        context.getBean(RabbitTemplate.class).convertAndSend("BPM_MESSAGE_TO_ATMC", bpmStep(project, 3, "{}"));
        // "1/3,3" means the to-do is closed and both of the step's work items, the performer's and
        // the type 88 one, have state 3.
        assertEquals("1/3,3", await(() -> db.queryForList("SELECT CONCAT(closed, '/', (SELECT GROUP_CONCAT(state ORDER BY type) FROM bpm_activity_workitem "
                + "WHERE activity_step_id = ?)) FROM backlog WHERE bpm_activity_step_id = ? AND closed = 1", String.class, stepId, stepId)));
    }

    /** The task-engine steps of a task-engine project add their nodes' activity defines, each one past the highest sequence, and the
     * performer's work items and to-dos, which his to-do list shows. */
    @Test
    void taskEngineStepsTakeNextSequence() throws Exception {
        // The step message is the flow-engine one with the engine name swapped to TaskEngine.
        String project = "teP" + System.nanoTime(), step = bpmStep(project, 1, "{}").replace("FlowEngine", "TaskEngine");
        // A second node B of the same project gives the later step a node to land on.
        MongoClients.create("mongodb://localhost:27017").getDatabase("datamap").getCollection("task").insertOne(new Document(Map.of("code", project + "B",
                "name", "复核", "projectCode", project, "version", "2.0", "tenantId", "SYSTEM")));
        // The project is created through the task-engine queue with empty source ids.
        assertNotNull(bpmProject(project, "atmcU", "TASK_ENGINE_MESSAGE_TO_ATMC", "TaskEngine", "[]"));
        RabbitTemplate rabbit = context.getBean(RabbitTemplate.class);
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        // The join runs from define to activity, step, work item and backlog; HAVING COUNT(*) = ?
        // lets await wait for exactly one, then two joined rows.
        String sql = "SELECT GROUP_CONCAT(d.tm_activity_id, '/', d.tm_sequence, '/', w.performer_id, '/', b.closed ORDER BY d.tm_sequence) FROM activity_define d "
                + "JOIN bpm_activity a ON a.activity_id = d.tm_activity_id JOIN bpm_activity_step s ON s.activity_id = a.id JOIN bpm_activity_workitem w "
                + "ON w.activity_step_id = s.id JOIN backlog b ON b.bpm_activity_step_id = s.id WHERE d.tm_task_id = ? HAVING COUNT(*) = ?";
        // The first step, on node A.
        rabbit.convertAndSend("TASK_ENGINE_MESSAGE_TO_ATMC", step);
        assertNotNull(await(() -> db.queryForList(sql, String.class, project, 1)));
        // The second step moves to node B and changes the activity OID prefix from oid to oidB, so
        // it counts as a separate step.
        rabbit.convertAndSend("TASK_ENGINE_MESSAGE_TO_ATMC", step.replace(project + "A", project + "B").replace("\"oid", "\"oidB"));
        // Worked example: A takes sequence 1 and B the next one, 2, both with atmcU and an open
        // to-do.
        assertEquals(project + "A/1/atmcU/0," + project + "B/2/atmcU/0", await(() -> db.queryForList(sql, String.class, project, 2)));
        // The caller's to-do list holds both nodes of this project.
        assertEquals(List.of(project + "A", project + "B"), JSON.parseObject(send(base + "/api/atmc/v1/backlog/list", "GET", null)).getJSONArray("response").stream()
                .map(c -> (JSONObject) c).filter(c -> project.equals(c.getString("tmTaskId"))).map(c -> c.getString("tmActivityId")).sorted().collect(Collectors.toList()));
    }

    /** A task-engine step message whose second step's process is not stored yet fails as a whole: the first step's activity is
     * not kept while the message is retried and dropped. */
    @Test
    void taskEngineStepsFailTogether() throws Exception {
        String project = "teF" + System.nanoTime();
        assertNotNull(bpmProject(project, "atmcU", "TASK_ENGINE_MESSAGE_TO_ATMC", "TaskEngine", "[]"));
        // The step message is parsed so a second entry can be added to its message array.
        JSONObject message = JSON.parseObject(bpmStep(project, 1, "{}").replace("FlowEngine", "TaskEngine"));
        // The added entry is a copy of the first.
        JSONObject unknown = JSON.parseObject(message.getJSONArray("message").getString(0));
        // Its serial number is one whose process was never stored.
        unknown.put("processSerialNumber", project + "X");
        message.getJSONArray("message").add(unknown);
        // Serialised once and reused, because the log key is this exact text's hash code.
        String data = message.toJSONString();
        context.getBean(RabbitTemplate.class).convertAndSend("TASK_ENGINE_MESSAGE_TO_ATMC", data);
        MongoCollection<Document> log = MongoClients.create("mongodb://localhost:27017").getDatabase("atmc_api_log").getCollection("TaskEngine_Log");
        // Waits for the log entry that reached retry count 3, the last attempt.
        assertNotNull(await(() -> log.find(new Document("execption-message-id", data.hashCode()).append("execption-retry-count", 3))
                .map(d -> d.get("execption-retry-count").toString()).into(new java.util.ArrayList<>())));
        // No activity is kept for the valid serial, so the first entry's work did not survive the
        // failing one.
        assertEquals(0, context.getBean(JdbcTemplate.class).queryForObject("SELECT COUNT(*) FROM bpm_activity WHERE process_serial_number = ?",
                Integer.class, project + "S"));
    }

    /** The detail of a to-do made by a step answers its project's source ids as an array, and none when the project has none. */
    @Test
    void stepTodoDetailOfSourceIds() throws Exception {
        // The same flow runs once with no source ids and once with two.
        for (String sourceIds : List.of("[]", "[\"s2\",\"s1\"]")) {
            String project = "srcP" + System.nanoTime();
            // The source ids are written into the project's process message.
            assertNotNull(bpmProject(project, "atmcU", "BPM_MESSAGE_TO_ATMC", "FlowEngine", sourceIds));
            // A step on the node creates the to-do whose detail is read.
            context.getBean(RabbitTemplate.class).convertAndSend("BPM_MESSAGE_TO_ATMC", bpmStep(project, 1, "{}"));
            JdbcTemplate db = context.getBean(JdbcTemplate.class);
            // The work item id serves as the to-do id in the detail path.
            String workItem = await(() -> db.queryForList("SELECT w.id FROM bpm_activity_workitem w JOIN bpm_activity_step s ON s.id = w.activity_step_id "
                    + "JOIN bpm_activity a ON a.id = s.activity_id WHERE a.process_serial_number = ?", String.class, project + "S"));
            String answer = send(base + "/api/atmc/v1/backlog/detail/" + workItem, "GET", null);
            // Empty ids give a null array. The ids sent as s2, s1 must come back as s1 then s2,
            // since List.of only equals a list in the same order.
            assertEquals(sourceIds.equals("[]") ? null : List.of("s1", "s2"), JSON.parseObject(answer).getJSONObject("response").getJSONArray("taskSourceIds"), answer);
        }
    }

    /**
     * Builds a task-type flow-engine message with one entry for node A of the project's S serial,
     * activity st1, OID "oid" plus the project code and one work item w1 of atmcU. state sets both
     * the entry and the work item, data is inserted as raw JSON text, and callers swap the engine
     * by string replacement.
     */
    private static String bpmStep(String project, int state, String data) {
        return "{\"type\":\"task\",\"engine\":\"FlowEngine\",\"message\":[{\"tenantId\":\"atmcT\",\"token\":\"" + token + "\",\"processSerialNumber\":\""
                + project + "S\",\"activityId\":\"" + project + "A\",\"bpmActivityId\":\"st1\",\"bpmActivityOID\":\"oid" + project + "\",\"bpmnType\":\"UserTask\",\"state\":"
                + state + ",\"createTime\":\"2026-12-01 09:00:00\",\"data\":" + data + ",\"workitemList\":[{\"workitemId\":\"w1\",\"performerId\":\"atmcU\",\"state\":" + state + "}]}]}";
    }

    /** Retrying a data-uniformity to-do's action runs it through atdm and, completed, closes the to-do with the action; a retried
     * action that neither closes tasks nor is for data uniformity leaves its to-do open; a merged retry goes through atdm's merge retry. */
    @Test
    void submitRetryClosesBacklog() throws Exception {
        // atdm must be up, because the retry runs through it.
        atdm.ready("/api/env");
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        long id = System.nanoTime();
        // All three work items share one step with sign_type 1 and group 0.
        db.update("INSERT INTO bpm_activity_step (id, sign_type) VALUES (?, 1)", id);
        db.update("INSERT INTO bpm_activity_workitem (id, activity_step_id, group_id, state) VALUES (?, ?, 0, 1), (?, ?, 0, 1), (?, ?, 0, 1)",
                id, id, id + 1, id, id + 2, id);
        // Placeholders fill in the backlog id, the abnormal work item id and the raw taskType
        // value.
        String retry = "{\"action\":{\"category\":\"UIBOT\",\"actionId\":\"composite-action\",\"executeContext\":{\"backlogId\":%d,\"abnormalWorkitemId\":%d,"
                + "\"taskType\":%s,\"tmActivityId\":\"a1\"}},\"data\":{\"item\":[{\"item_no\":\"I-1\"}]}}";
        // taskType 89 marks the to-do as a data-uniformity one.
        assertEquals(200, JSON.parseObject(send(base + "/api/atmc/v1/action/submitRetry", "POST", String.format(retry, id, id, "89"))).getIntValue("status"));
        // taskType null, the case that neither closes tasks nor is for data uniformity.
        assertEquals(200, JSON.parseObject(send(base + "/api/atmc/v1/action/submitRetry", "POST", String.format(retry, id + 1, id + 1, "null"))).getIntValue("status"));
        // The merge body wraps the action part of a retry with taskType 89 for the third work
        // item.
        String merge = "{\"actionMerge\":{\"actionList\":[" + JSON.parseObject(String.format(retry, id + 2, id + 2, "89")).getString("action") + "]}}";
        assertEquals(200, JSON.parseObject(send(base + "/api/atmc/v1/action/submitMergeRetry", "POST", merge)).getIntValue("status"));
        // The first and third work items close with state 3 and action composite-action, while the
        // second stays open with no action.
        assertEquals(List.of("3/composite-action", "1/-", "3/composite-action"), db.queryForList("SELECT CONCAT(state, '/', IFNULL(action_id, '-')) "
                + "FROM bpm_activity_workitem WHERE id IN (?, ?, ?) ORDER BY id", String.class, id, id + 1, id + 2));
    }

    /**
     * Defaults to the flow-engine queue and empty source ids.
     */
    private String bpmProject(String project, String charge) throws Exception {
        return bpmProject(project, charge, "BPM_MESSAGE_TO_ATMC", "FlowEngine", "[]");
    }

    /**
     * Writes the project with one phase holding node A and the node with a one-day duration to
     * datamap, sends the project message on the given queue, then waits for the flow card. It
     * returns the project card id as text, or null if nothing was stored within the polling
     * window.
     */
    private String bpmProject(String project, String charge, String queue, String engine, String sourceIds) throws Exception {
        com.mongodb.client.MongoDatabase datamap = MongoClients.create("mongodb://localhost:27017").getDatabase("datamap");
        // The phase code is the project code with F; the node code with A is what step messages
        // must name.
        datamap.getCollection("project").insertOne(new Document(Map.of("code", project, "name", "采购", "merge", false, "version", "2.0", "tenantId", "SYSTEM",
                "phases", List.of(Map.of("code", project + "F", "name", "审核段", "taskCodes", List.of(project + "A"))))));
        datamap.getCollection("task").insertOne(new Document(Map.of("code", project + "A", "name", "审核", "projectCode", project,
                "expectedDuration", Map.of("type", "DAY", "value", 1), "version", "2.0", "tenantId", "SYSTEM")));
        // The serial is the project code with S, which bpmStep uses too, so later step messages
        // find this process.
        context.getBean(RabbitTemplate.class).convertAndSend(queue, "{\"type\":\"project\",\"engine\":\"" + engine + "\",\"message\":[{\"processSerialNumber\":\""
                + project + "S\",\"tenantId\":\"atmcT\",\"token\":\"" + token + "\",\"tmTaskId\":\"" + project + "\",\"state\":1,\"createTime\":\"2026-12-01 08:00:00\","
                + "\"data\":{\"personInCharge\":\"" + charge + "\",\"sourceIds\":" + sourceIds + "}}]}");
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        // Waits for the flow card linked to the process and returns its main_task_id.
        return await(() -> db.queryForList("SELECT t.main_task_id FROM bpm_process p JOIN task t ON t.id = p.task_id WHERE p.process_serial_number = ?", String.class, project + "S"));
    }

    /** An open project card whose flow cards are all closed is closed at its last flow card's closing time; one with an open flow card stays open. */
    @Test
    void closedMainTask() throws Exception {
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        // open is done + 10, leaving room for the two flow-card ids of each project card.
        long done = System.nanoTime(), open = done + 10;
        // done has two closed flow cards with different closing times; open has one closed and one
        // still open.
        db.update("INSERT INTO task (id, main_task_id, state, closed_time) VALUES (?, 0, 1, NULL), (?, ?, 3, '2026-12-01 10:00:00'), (?, ?, 3, '2026-12-02 10:00:00'), "
                + "(?, 0, 1, NULL), (?, ?, 3, '2026-12-01 10:00:00'), (?, ?, 1, NULL)", done, done + 1, done, done + 2, done, open, open + 1, open, open + 2, open);
        // The empty body asks for the whole check over all open project cards.
        send(base + "/api/atmc/v1/taskBacklog/history/closedMainTask", "POST", "{}");
        // done closes with state 3 at the later of its two flow cards' closing times; open keeps
        // state 1 and no closing time.
        assertEquals(List.of("3/2026-12-02 10:00:00", "1/-"), db.queryForList("SELECT CONCAT(state, '/', IFNULL(DATE_FORMAT(closed_time, '%Y-%m-%d %H:%i:%s'), '-')) "
                + "FROM task WHERE id IN (?, ?) ORDER BY id", String.class, done, open));
    }

    /** Export: the count of the user's matching closed cards and his search go to the download service (ABT) as his export, without a password. */
    @Test
    void historyExportHandedToAbt() throws Exception {
        long id = System.nanoTime();
        // A closed card of atmcU with a name unique to this run.
        context.getBean(JdbcTemplate.class).update("INSERT INTO ptm_project_card (id, tenant_id, person_in_charge, name, state, closed_time) "
                + "VALUES (?, 'atmcT', 'atmcU', ?, 3, NOW())", id, "导出单" + id);
        // The search names that card, so the export counts exactly it.
        String started = send(base + "/api/atmc/v1/taskBacklog/history/startDownload", "POST", "{\"searchInfo\":{\"name\":\"导出单" + id + "\"}}");
        assertEquals(200, JSON.parseObject(started).getIntValue("status"), started);
        // The export record is read back from ABT; the first entry is taken.
        JSONObject export = JSON.parseObject(send(context.getEnvironment().getProperty("abt.uri") + "/api/abt/v1/exportRecords", "POST", "{}"))
                .getJSONArray("response").getJSONObject(0);
        // A count of 1 and the searched name are handed over, and defence is absent, which
        // String.valueOf turns into "null".
        assertEquals(List.of("1", "导出单" + id, "null"), List.of(export.getString("count"), export.getJSONObject("searchInfo").getString("name"),
                String.valueOf(export.get("defence"))));
    }

    /** Export: where the tenant's TDD configuration encrypts downloads of internal employees, the export carries a password of its length. */
    @Test
    void historyExportEncryptedByTddConfig() throws Exception {
        long id = System.nanoTime();
        // A new tenant per run, so its TDD configuration affects no other test.
        String tenant = "atmcE" + id, platform = context.getEnvironment().getProperty("iam.uri");
        // A local token of the new tenant shadows the shared one for the rest of this test.
        String token = JSON.parseObject(send(platform + "/api/iam/v2/identity/login", "POST",
                JSON.toJSONString(Map.of("tenantId", tenant, "userId", "atmcU", "passwordHash", "h", "identityType", "token")))).getString("token");
        // Downloads by internal employees are encrypted with a password length of 10.
        send(context.getEnvironment().getProperty("tdd.uri") + "/api/tdd/v1/encrypted/config/save", "POST", "{\"pattern\":\"HistoryProjectTask\",\"status\":1,"
                + "\"scene\":{\"download\":true},\"scope\":{\"internalEmployee\":true},\"rule\":{\"defenceLength\":10,\"defenceComplexity\":3}}", token);
        // One closed card of the new tenant gives the export a count of 1.
        context.getBean(JdbcTemplate.class).update("INSERT INTO ptm_project_card (id, tenant_id, person_in_charge, name, closed_time) VALUES (?, ?, 'atmcU', 'c', NOW())", id, tenant);
        // The open variant of startDownload, called with the new tenant's token.
        send(base + "/api/atmc/v1/taskBacklog/history/open/startDownload", "POST", "{\"searchInfo\":{}}", token);
        JSONObject export = JSON.parseObject(send(context.getEnvironment().getProperty("abt.uri") + "/api/abt/v1/exportRecords", "POST", "{}", token))
                .getJSONArray("response").getJSONObject(0);
        // Count 1 and a password exactly 10 characters long, as the rule set.
        assertEquals(List.of(1, 10), List.of(export.getIntValue("count"), export.getString("defence").length()));
    }

    /** The overdue grouping rule offers its three system options, named in each request's language. */
    @Test
    void semcOverdueGroupOptions() throws Exception {
        // Each pair holds a locale and the expected code/name list.
        for (String[] expected : new String[][]{{"en_US", "overdue/Over Due,complete/complete,advance/advance"}, {"zh_TW", "overdue/逾時任務,complete/當日需完成任務,advance/可提前處理任務"}}) {
            // The locale header carries the language; the shared token identifies the user.
            String body = HTTP.send(HttpRequest.newBuilder(URI.create(base + "/api/atmc/v1/semc/groupRuleOptions?groupCode=groupByOverdue")).header("token", token)
                    .header("locale", expected[0]).build(), HttpResponse.BodyHandlers.ofString()).body();
            // All three options appear in order, named for that locale.
            assertEquals(expected[1], JSON.parseObject(body).getJSONArray("response").stream()
                    .map(o -> ((JSONObject) o).getString("code") + "/" + ((JSONObject) o).getString("name")).collect(Collectors.joining(",")));
        }
    }

    /** The project-type grouping offers knowledgegraph's projects, named in the request's language; another grouping its dictionary. */
    @Test
    void semcProjectTypeAndDictionaryGroupOptions() throws Exception {
        // Unique project code and dictionary key per run.
        String project = "grpP" + System.nanoTime(), key = "grpK" + System.nanoTime();
        com.mongodb.client.MongoClient mongo = MongoClients.create("mongodb://localhost:27017");
        // The project has names per language; en_US must give the English one.
        mongo.getDatabase("datamap").getCollection("project").insertOne(new Document(Map.of("code", project, "name", "采购",
                "lang", Map.of("name", Map.of("zh_CN", "采购", "en_US", "Purchase")), "version", "2.0", "tenantId", "SYSTEM")));
        // The dictionary entry holds one code with its value.
        mongo.getDatabase("knowledgegraphSystem").getCollection("dictionary").insertOne(new Document(Map.of("key", key, "code", "c1", "value", "一")));
        Map<String, String> answers = new java.util.HashMap<>();
        // Both groupings are asked with locale en_US.
        for (String group : List.of("groupByProjectType", key)) {
            String body = HTTP.send(HttpRequest.newBuilder(URI.create(base + "/api/atmc/v1/semc/groupRuleOptions?groupCode=" + group)).header("token", token)
                    .header("locale", "en_US").build(), HttpResponse.BodyHandlers.ofString()).body();
            // Only this test's codes are kept from each list.
            answers.put(group, JSON.parseObject(body).getJSONArray("response").stream().map(o -> (JSONObject) o)
                    .filter(o -> List.of(project, "c1").contains(o.getString("code"))).map(o -> o.getString("code") + "/" + o.getString("name")).collect(Collectors.joining(",")));
        }
        // The project grouping answers the English name; the dictionary grouping answers its
        // stored value.
        assertEquals(Map.of("groupByProjectType", project + "/Purchase", key, "c1/一"), answers);
    }

    /** The grouping rules are the system groups the tenant's card group configuration at knowledgegraph enables. */
    @Test
    void semcGroupRuleOfTenantConfig() throws Exception {
        com.mongodb.client.MongoCollection<Document> cardGroup = MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraph").getCollection("cardGroup");
        // Old configs of the tenant are removed first so only the one below applies.
        cardGroup.deleteMany(new Document("tenantId", "atmcT"));
        // One task has groupByTaskType enabled and groupByOverdue disabled.
        cardGroup.insertOne(new Document(Map.of("tenantId", "atmcT", "applications", List.of(Map.of("appCode", "app1", "tasks", List.of(Map.of("code", "t1",
                "groups", List.of(Map.of("code", "groupByTaskType", "enabled", true), Map.of("code", "groupByOverdue", "enabled", false)))))))));
        JSONArray rules = JSON.parseObject(send(base + "/api/atmc/v1/semc/groupRule", "GET", null)).getJSONArray("response");
        // Removed before the assertion, so later tests see no config even when this one fails.
        cardGroup.deleteMany(new Document("tenantId", "atmcT"));
        // Only the enabled group is returned.
        assertEquals("groupByTaskType", rules.stream().map(o -> ((JSONObject) o).getString("code")).collect(Collectors.joining(",")));
    }

    /** The to-do grouping dimensions are the configured default groups; atdm's token-less white-list check answers from atmc.config. */
    @Test
    void configuredGroupsAndWhiteList() throws Exception {
        JSONArray groups = JSON.parseObject(send(base + "/api/atmc/v1/backlog/group/dimension", "GET", null)).getJSONArray("response");
        // The three default groups in this order.
        assertEquals("groupByOverdue,groupByProjectType,groupByTaskType", groups.stream().map(o -> ((JSONObject) o).getString("code")).collect(Collectors.joining(",")));
        // Placeholders fill in the key asked about; operation 0 checks the submit white list.
        String check = "{\"refKey\":\"%s\",\"operation\":0,\"item\":\"submitActivityIdWhiteList\"}";
        // Sent without a token, then joined at once, so each call completes before the next.
        List<String> answers = List.of("wa2", "wa3").stream().map(key -> HTTP.sendAsync(HttpRequest.newBuilder(URI.create(base + "/api/atmc/v1/config/operation"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(String.format(check, key))).build(),
                HttpResponse.BodyHandlers.ofString()).join().body()).map(b -> JSON.parseObject(b).getString("response")).collect(Collectors.toList());
        // wa2 is in the list given at start, wa3 is not.
        assertEquals(List.of("true", "false"), answers);
    }

    /** uibot's task and project card pages: a BPM to-do's activity data and its task node's data, with the bpm data and the to-do. */
    @Test
    void bpmBacklogActionEditAndShow() throws Exception {
        // The to-do is id + 5 and the project card is id.
        long id = bpmBacklog();
        JSONObject edit = JSON.parseObject(send(base + "/api/atmc/v1/backlog/action/edit/" + (id + 5) + "?isHistory=false", "GET", null)).getJSONObject("response");
        JSONObject task = edit.getJSONArray("tasks").getJSONObject(0);
        // The node, its name, the performer, the k value from the activity data {"k":1} and the
        // to-do id.
        assertEquals("gA/审核/atmcU/1/" + (id + 5), task.getString("tmActivityId") + "/" + task.getString("tmActivityName") + "/" + task.getJSONArray("performerIds").getString(0)
                + "/" + task.getJSONObject("bpmData").getString("k") + "/" + task.getJSONArray("backlog").getJSONObject(0).getString("backlogId"));
        // The show page is asked by project card id and node code.
        JSONObject show = JSON.parseObject(send(base + "/api/atmc/v1/backlog/action/show/" + id + "/gA", "GET", null)).getJSONObject("response");
        // The project is gP and the first task its node gA.
        assertEquals("gP/gA", show.getJSONObject("project").getString("tmProjectId") + "/" + show.getJSONArray("tasks").getJSONObject(0).getString("tmActivityId"));
    }

    /** A BPM to-do's progress lists its node with the step and the performer's work item. */
    @Test
    void bpmApprovalProgress() throws Exception {
        long id = bpmBacklog();
        // dataKeys names k from the activity data.
        JSONArray progress = JSON.parseObject(send(base + "/api/atmc/v1/approval/progress", "POST",
                "{\"backlogId\":" + (id + 5) + ",\"dataKeys\":\"k\",\"originalQueryVariableName\":\"item\"}")).getJSONArray("response");
        JSONObject step = progress.getJSONObject(0).getJSONArray("steps").getJSONObject(0);
        // The node gA, its step st1 and the performer's work item.
        assertEquals("gA/st1/atmcU", progress.getJSONObject(0).getString("bpmActivityId") + "/" + step.getString("bpmActivityId") + "/"
                + step.getJSONArray("workitemList").getJSONObject(0).getString("performerId"));
    }

    /** The progress of a BPM to-do whose node ran twice gives each run the sign-after entries of its own steps only. */
    @Test
    void bpmApprovalProgressSignsOfEachRun() throws Exception {
        long id = bpmBacklog();
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        // A second run of node gA on the same process, created a second later.
        db.update("INSERT INTO bpm_activity (id, bpm_process_id, process_serial_number, activity_id, activity_name, data, original_backlog_id, state, create_time) "
                + "VALUES (?, ?, ?, 'gA', '审核', '{\"k\":1}', 0, 1, NOW() + INTERVAL 1 SECOND)", id + 6, id + 2, "gS" + id);
        // Its step st2 carries a sign-after entry in its informer data.
        db.update("INSERT INTO bpm_activity_step (id, activity_id, tenant_id, bpm_activity_id, create_time, informer) VALUES (?, ?, 'atmcT', 'st2', NOW(), ?)",
                id + 7, id + 6, "{\"signAfter\":[{\"userId\":\"atmcS\"}]}");
        JSONArray progress = JSON.parseObject(send(base + "/api/atmc/v1/approval/progress", "POST",
                "{\"backlogId\":" + (id + 5) + ",\"dataKeys\":\"k\",\"originalQueryVariableName\":\"item\"}")).getJSONArray("response");
        // Run one shows only st1; run two shows st2 and its sign-after entry, also named st2, and
        // none of them leak into run one.
        assertEquals(List.of("st1", "st2/st2"), progress.stream().map(activity -> ((JSONObject) activity).getJSONArray("steps").stream()
                .map(step -> ((JSONObject) step).getString("bpmActivityId")).collect(Collectors.joining("/"))).collect(Collectors.toList()), progress.toJSONString());
    }

    /** Terminating a task-engine node of a flow card by its id sends its task to the task engine and answers the count of nodes terminated. */
    @Test
    void terminateTaskEngineNode() throws Exception {
        // The modulo keeps the id within nine digits.
        long id = System.nanoTime() % 1_000_000_000L;
        // An open task-engine node with its task uid.
        context.getBean(JdbcTemplate.class).update("INSERT INTO bpm_activity (id, engine_type, state, task_uid) VALUES (?, 'TaskEngine', 1, ?)", id, "tu" + id);
        String answer = send(base + "/api/atmc/v1/backlog/terminateTask", "POST", "{\"taskIds\":[" + id + "]}");
        // One node terminated.
        assertEquals(1, JSON.parseObject(answer).getIntValue("response"), answer);
    }

    /** A project's task list shows the open BPM nodes of its flow cards. */
    @Test
    void projectTaskList() throws Exception {
        long id = bpmBacklog();
        // The path takes the project card id.
        JSONArray nodes = JSON.parseObject(send(base + "/api/atmc/v1/project/" + id + "/tasklist", "GET", null)).getJSONArray("response");
        // The open node under the flow card named flow.
        assertEquals("flow/gA/审核", nodes.getJSONObject(0).getString("taskName") + "/" + nodes.getJSONObject(0).getString("tmActivityId") + "/" + nodes.getJSONObject(0).getString("name"));
    }

    /** The user's targets with their exception counts; a project's importance and urgency are set; his tasks of a target and business unit. */
    @Test
    void targetsImportanceAndTasks() throws Exception {
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        long id = System.nanoTime();
        String target = "tg" + id;
        // A project card with target, business unit C1 and importance and emergency both 0.
        db.update("INSERT INTO task (id, tenant_id, person_in_charge, name, main_task_id, target_id, target_name, business_unit, importance, emergency, "
                + "start_changed_sub_task_id, create_time) VALUES (?, 'atmcT', 'atmcU', 'p1', 0, ?, 'T', '{\"eoc_company_id\":\"C1\"}', 0, 0, 0, NOW())", id, target);
        JSONArray targets = JSON.parseObject(send(base + "/api/atmc/v1/target/task", "GET", null)).getJSONArray("response");
        // The target shows its name and no exceptions.
        assertEquals("T/0", targets.stream().map(o -> (JSONObject) o).filter(o -> target.equals(o.getString("targetId")))
                .map(o -> o.getString("targetName") + "/" + o.getString("abnormalCount")).findFirst().orElse(null));
        // importance is set by POST.
        send(base + "/api/atmc/v1/task/" + id + "/importance/1", "POST", null);
        // emergency is set by GET.
        send(base + "/api/atmc/v1/task/" + id + "/emergency/1", "GET", null);
        // Both flags now read 1.
        assertEquals("1/1", db.queryForObject("SELECT CONCAT(importance, '/', emergency) FROM task WHERE id = ?", String.class, id));
        // C1 in the path matches the business unit's company id.
        JSONArray tasks = JSON.parseObject(send(base + "/api/atmc/v1/task/by/target/C1", "POST", "{\"targets\":[\"" + target + "\"]}")).getJSONArray("response");
        // The card appears once with importance 1 and the caller as owner.
        assertEquals(List.of(id + "/1/true"), tasks.stream().map(o -> (JSONObject) o).map(o -> o.getString("id") + "/" + o.getString("importance") + "/" + o.getString("isOwner"))
                .collect(Collectors.toList()));
    }

    /** The user's projects of a target show each flow card's open node with the count uibot gives for the node's data at atmc (getViewActions). */
    @Test
    void tasksByTargetCountTheNodesData() throws Exception {
        uibot.ready("/api/env");
        long run = System.nanoTime();
        String project = "tp" + run, node = "tn" + run, target = "tt" + run;
        // Project, node and to-do built on the project-card page.
        long id = itemNodeBacklog(project, node, "project-card", "s1");
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        // The project card is given the target and fields the target query reads.
        db.update("UPDATE task SET target_id = ?, person_in_charge = 'atmcU', start_changed_sub_task_id = 0, importance = 0, emergency = 0, create_time = NOW(), end_time = NOW() "
                + "WHERE id = ?", target, id);
        // The node's define row links the project code to the node.
        db.update("INSERT INTO activity_define (id, tm_task_id, tm_activity_id, tm_sequence) VALUES (?, ?, ?, 1)", id + 6, project, node);
        // An activity of the flow card id + 1 points at that define.
        db.update("INSERT INTO activity (task_id, activity_define_id, name, start_time) VALUES (?, ?, '审核', NOW())", id + 1, id + 6);
        JSONArray tasks = JSON.parseObject(send(base + "/api/atmc/v1/task/by/target", "POST", "{\"targets\":[\"" + target + "\"]}")).getJSONArray("response");
        JSONObject activity = tasks.getJSONObject(0).getJSONArray("activities").getJSONObject(0);
        // The count comes from the one item row in the ESP data, so the item text ends with 1 and
        // the expected suffix.
        assertTrue(activity.getJSONArray("todoItems").getJSONObject(0).getString("item").endsWith("1项"), activity.toJSONString());
    }

    /** The abstract of a PTM card's node whose project-card page has no operations shows the count uibot gives for the node's data at atmc
     * (getViewActions: the card's to-dos at the node in PTM, with their project, task and work item); with a backlogId, of that one to-do
     * (none for a to-do not at the node). */
    @Test
    void ptmCardAbstractCountsTheNodesData() throws Exception {
        uibot.ready("/api/env");
        long run = System.nanoTime();
        // Records are posted to PTM's records endpoint below.
        String project = "pp" + run, node = "pn" + run, ptm = context.getEnvironment().getProperty("ptm.uri") + "api/ptm/stub/records/";
        // The node's page and data are set up through the shared helper.
        itemNodeBacklog(project, node, "project-card", "s1");
        // A PTM card with id run for the project.
        send(ptm + "projectCard", "POST", JSON.toJSONString(Map.of("id", run, "tenantId", "atmcT", "projectDefCode", project)));
        // A project of that card.
        send(ptm + "project", "POST", JSON.toJSONString(Map.of("id", run + 1, "projectCardId", run, "projectDefCode", project, "tenantId", "atmcT")));
        send(ptm + "task", "POST", JSON.toJSONString(Map.of("id", run + 2, "bpmTaskUid", "u" + run)));
        // A work item of atmcU.
        send(ptm + "workItem", "POST", JSON.toJSONString(Map.of("id", run + 3, "performerId", "atmcU")));
        // Two to-dos of the card at the node.
        for (long backlog : List.of(run + 4, run + 5)) {
            send(ptm + "backlog", "POST", JSON.toJSONString(Map.of("id", backlog, "projectCardId", run, "projectId", run + 1, "taskId", run + 2, "workItemId", run + 3,
                    "taskDefCode", node)));
        }
        String abstracts = base + "/api/atmc/v1/project/backlog/abstract/" + run + "/" + node;
        // Without scope, the card's to-dos at the node; with a backlog id, that to-do only.
        for (String scope : List.of("", "?backlogId=" + (run + 4), "?backlogId=" + (run + 5))) {
            JSONObject answer = JSON.parseObject(send(abstracts + scope, "GET", null)).getJSONObject("response");
            // Each scope counts the one item row.
            assertTrue(answer.getJSONArray("todoItems").getJSONObject(0).getString("item").endsWith("1项"), answer.toJSONString());
        }
        assertNull(JSON.parseObject(send(abstracts + "?backlogId=" + (run + 6), "GET", null)).getJSONObject("response").get("todoItems"));
    }

    /** Recovering a closed PTM project card opens it again. */
    @Test
    void projectCardRecover() throws Exception {
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        long card = System.nanoTime();
        // A closed card of atmcT.
        db.update("INSERT INTO ptm_project_card (id, tenant_id, state, closed_time) VALUES (?, 'atmcT', 3, NOW())", card);
        // The card id is used as its own backlog id too.
        send(base + "/api/atmc/v1/data/expire/recover", "POST", "{\"backlogIds\":[" + card + "],\"projectCardId\":" + card + ",\"tenantId\":\"atmcT\"}");
        // State 1 and no closing time.
        assertEquals("1/-", db.queryForObject("SELECT CONCAT(state, '/', IFNULL(closed_time, '-')) FROM ptm_project_card WHERE id = ?", String.class, card));
    }

    /** A mail sent with a template reaches EMC and the request answers 200; the user-track report after it reaches AUDC. */
    @Test
    void sendWithTemplate() throws Exception {
        // A unique receiver per run.
        String to = System.nanoTime() + "@x.com";
        assertEquals(200, JSON.parseObject(send(base + "/api/atmc/v1/email/sendWithTemplate", "POST",
                "{\"templateId\":\"tpl\",\"contacts\":[\"" + to + "\"],\"data\":{\"a\":1}}")).getIntValue("status"));
        // The first mail to that address.
        JSONObject mail = JSON.parseObject(send("http://localhost:9999/api/emc/v1/message/email?address=" + to, "GET", null)).getJSONArray("response").getJSONObject(0);
        // The template id and the data value passed.
        assertEquals("tpl/1", mail.getString("templateId") + "/" + mail.getJSONObject("data").getString("a"));
        // The last track entry is taken as the newest.
        JSONArray tracks = JSON.parseObject(send("http://localhost:9999/api/audc/v1/user/track", "GET", null)).getJSONArray("data");
        // The operation name and the user of the request.
        assertEquals("自动型任务发送带附件的邮件/atmcU", tracks.getJSONObject(tracks.size() - 1).getString("operationName") + "/"
                + tracks.getJSONObject(tracks.size() - 1).getString("userId"));
    }

    /** A task mail is sent again through EMC from its step's data, its link the task page's under web.uri with a share code. */
    @Test
    void taskMailIsResent() throws Exception {
        // The receiver address embeds the project code.
        String project = "mailR" + System.nanoTime(), to = project + "@x.com";
        assertNotNull(bpmProject(project, "atmcU"));
        // The step's mail data name the contact, template t15 and a link placeholder.
        context.getBean(RabbitTemplate.class).convertAndSend("BPM_MESSAGE_TO_ATMC", bpmStep(project, 1, "{\"emailMessage\":{\"contacts\":\"" + to
                + "\",\"sendEmail\":false,\"templateId\":\"t15\",\"message\":{\"data\":{\"link\":\"${task_url}\"}}}}"));
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        // Waits until the step's work item exists before resending.
        await(() -> db.queryForList("SELECT w.id FROM bpm_activity_workitem w JOIN bpm_activity_step s ON s.id = w.activity_step_id "
                + "JOIN bpm_activity a ON a.id = s.activity_id WHERE a.process_serial_number = ?", String.class, project + "S"));
        // taskEmail with the serial and node code.
        assertEquals(200, JSON.parseObject(send(base + "/api/atmc/v1/email/resend", "POST", "{\"emailType\":\"taskEmail\",\"processSerialNumber\":\""
                + project + "S\",\"activityCode\":\"" + project + "A\"}")).getIntValue("status"));
        JSONObject mail = JSON.parseObject(send("http://localhost:9999/api/emc/v1/message/email?address=" + to, "GET", null)).getJSONArray("response").getJSONObject(0);
        assertEquals("t15", mail.getString("templateId"));
        // The placeholder was replaced by a task-detail link with a numeric id and a share code.
        assertTrue(mail.getJSONObject("data").getString("link").matches("http://localhost:9999/task/detail/\\d+\\?shareCode=.+"));
    }

    /** The department projects of a user whom no EOC department has as its director are none. */
    @Test
    void departProjectsOfNoDirector() throws Exception {
        // atmcU directs no department.
        JSONObject res = JSON.parseObject(send(base + "/api/atmc/v1/project/depart/list", "GET", null));
        // The request still succeeds.
        assertEquals(200, res.getIntValue("status"));
        // An empty list.
        assertEquals(0, res.getJSONArray("response").size());
    }

    /** Reminding the performer of a BPM to-do (batch, with a comment) and of a to-do row pushes the reminder to his clients through AIM and
     * records the batch notice in his message centre; the sender's own to-do is not reminded. */
    @Test
    void backlogNoticeRemindsPerformer() throws Exception {
        // atmcM logs in so he exists as a receiver.
        send("http://localhost:9999/api/iam/v2/identity/login", "POST",
                JSON.toJSONString(Map.of("tenantId", "atmcT", "userId", "atmcM", "passwordHash", "h", "identityType", "token")));
        // The to-do id + 5 is atmcM's.
        long id = bpmBacklog("atmcM");
        // A plain to-do row id + 6 of atmcM with content.
        context.getBean(JdbcTemplate.class).update("INSERT INTO backlog (id, task_id, performer_id, tenant_id, content) VALUES (?, ?, 'atmcM', 'atmcT', '复核')", id + 6, id + 1);
        // One entry for atmcM with a comment and one for the sender atmcU, which is skipped.
        send(base + "/api/atmc/v1/backlog/notice", "POST", "[{\"backlogId\":" + (id + 5) + ",\"performerId\":\"atmcM\",\"comment\":\"请尽快\"},"
                + "{\"backlogId\":" + (id + 5) + ",\"performerId\":\"atmcU\"}]");
        // A single notice for the id + 6 row.
        send(base + "/api/atmc/v1/backlog/" + (id + 6) + "/notice", "GET", null);
        Callable<List<String>> reminders = () -> JSON.parseObject(send("http://localhost:9999/api/aim/v2/send/message/remind/to/client?tenantId=atmcT&userId=atmcM", "GET", null))
                .getJSONArray("response").stream().map(m -> ((JSONObject) m).getJSONObject("content"))
                .filter(c -> c.getString("id").equals(String.valueOf(id + 5)) || c.getString("id").equals(String.valueOf(id + 6)))
                .map(c -> c.getString("id") + "/" + c.getString("name") + "/" + c.getString("msg")).sorted().collect(Collectors.toList());
        // The batch reminder carries the node name and comment; the row's carries its content and
        // the message key as is.
        assertEquals(List.of((id + 5) + "/审核/请尽快", (id + 6) + "/复核/msg.record.backlog.performer.notice.msg"), reminders.call());
        // The batch notice appears in atmcM's message centre.
        assertNotNull(await(() -> JSON.parseObject(send("http://localhost:9999/api/aim/v2/user/message?tenantId=atmcT&userId=atmcM", "GET", null))
                .getJSONArray("response").stream().map(m -> ((JSONObject) m).getJSONObject("content")).filter(c -> c != null && c.getString("id").equals(String.valueOf(id + 5)))
                .map(c -> c.getString("id")).collect(Collectors.toList())));
        // atmcU received no reminder of his own to-do.
        assertTrue(JSON.parseObject(send("http://localhost:9999/api/aim/v2/send/message/remind/to/client?tenantId=atmcT&userId=atmcU", "GET", null))
                .getJSONArray("response").stream().noneMatch(m -> String.valueOf(id + 5).equals(((JSONObject) m).getJSONObject("content").getString("id"))));
    }

    /** The template list shows the tenant's templates of the apps knowledgegraph lists for the tenant (bought at CAC), not those of other apps. */
    @Test
    void emailTemplateListOfTenantApps() throws Exception {
        String app = "mailApp" + System.nanoTime(), preview = "pv" + app;
        // The app is bought for atmcT with a far-off expiry.
        send("http://localhost:9999/api/cac/v4/authorizations/tenants/atmcT/goods/" + app, "POST", "{\"expiredTime\":\"2099-01-01 00:00:00\"}");
        String bind = "{\"tenantId\":\"atmcT\",\"appCode\":\"%s\",\"type\":1,\"state\":1,\"previewId\":\"%s\",\"emailName\":{\"zh_CN\":\"n\"},"
                + "\"description\":{\"zh_CN\":\"d\"},\"activityList\":[{\"taskId\":\"t1\",\"activityId\":\"a1\"}],\"receiveStaff\":[\"a@x.com\"]}";
        // Template of the bought app.
        send(base + "/api/atmc/v1/email/template", "POST", String.format(bind, app, preview));
        // Template of an app never bought.
        send(base + "/api/atmc/v1/email/template", "POST", String.format(bind, app + "X", preview + "X"));
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        // Ordered by preview id, so the bought app's comes first.
        List<String> ids = db.queryForList("SELECT email_id FROM activity_email_management WHERE preview_id IN (?, ?) ORDER BY preview_id", String.class, preview, preview + "X");
        JSONArray templates = JSON.parseObject(send(base + "/api/atmc/v1/email/template/list", "GET", null)).getJSONObject("response").getJSONArray("templateList");
        List<String> listed = templates.stream().map(t -> ((JSONObject) t).getString("emailId")).collect(Collectors.toList());
        // The bought app's template is listed.
        assertTrue(listed.contains(ids.get(0)), templates.toJSONString());
        // The other app's is not.
        assertFalse(listed.contains(ids.get(1)));
    }

    /** A BPM to-do is submitted through atmc (no data change recorded against its work item group) to atdm, which marks the data-uniformity
     * record of the to-do's submitted row completed (as in atdm, the work item read back at atmc); a closed one is refused. */
    @Test
    void bpmSubmit() throws Exception {
        atdm.ready("/api/env");
        long id = bpmBacklog();
        com.mongodb.client.MongoCollection<Document> uniformity = MongoClients.create("mongodb://localhost:27017").getDatabase("atdm_data_uniformity").getCollection("atmcT");
        // A record for the to-do's row I-1.
        uniformity.insertOne(new Document(Map.of("cardId", id + 5, "bk", "{\"item_no\":\"I-1\"}", "entityName", "item")));
        // The row I-1 submitted on the to-do.
        String submit = "{\"action\":{\"category\":\"UIBOT\",\"actionId\":\"composite-action\",\"title\":\"同意\",\"executeContext\":{\"backlogId\":" + (id + 5)
                + ",\"tmActivityId\":\"gA\",\"tmProjectId\":\"gP\"}},\"data\":{\"item\":[{\"item_no\":\"I-1\"}]}}";
        String answer = send(base + "/api/atmc/v1/action/submit", "POST", submit);
        // The answer is completed.
        assertTrue(JSON.parseObject(answer).getJSONObject("response").getBooleanValue("completed"), answer);
        // The record is marked completed.
        assertEquals("completed", await(() -> uniformity.find(new Document("cardId", id + 5).append("completed", true)).map(d -> "completed").into(new java.util.ArrayList<>())));
        long closed = bpmBacklog();
        // A second to-do is closed.
        context.getBean(JdbcTemplate.class).update("UPDATE bpm_activity_workitem SET closed_time = NOW() WHERE id = ?", closed + 5);
        // Submitting it is refused with the closed message.
        assertEquals(com.drarenor.athena.atmc.http.constant.ErrorCodeEnum.BACKLOG_CLOSED.getErrMsg(), JSON.parseObject(send(base + "/api/atmc/v1/action/submit", "POST",
                submit.replace(String.valueOf(id + 5), String.valueOf(closed + 5)))).getString("errorMessage"));
    }

    /** A to-do's submit or merged retry that atdm refuses answers atdm's refusal, naming its path. */
    @Test
    void submitRefusedByAtdm() throws Exception {
        atdm.ready("/api/env");
        // A task-engine action that atdm refuses.
        String submit = "{\"action\":{\"category\":\"TaskEngine\",\"actionId\":\"te-action\",\"executeContext\":{\"backlogId\":" + (bpmBacklog() + 5)
                + ",\"tmActivityId\":\"gA\",\"tmProjectId\":\"gP\"}},\"data\":{\"item\":[{\"item_no\":\"I-1\"}]}}";
        String answer = send(base + "/api/atmc/v1/action/submit", "POST", submit);
        // The message begins with the submit path.
        assertTrue(JSON.parseObject(answer).getString("errorMessage").startsWith(com.drarenor.athena.atmc.http.constant.AtdmApiConstant.ACTION_SUBMIT_TASK), answer);
        // The merged retry of the same action.
        answer = send(base + "/api/atmc/v1/action/submitMergeRetry", "POST", "{\"actionMerge\":{\"actionList\":[" + JSON.parseObject(submit).getString("action") + "]}}");
        // The message begins with the merge retry path.
        assertTrue(JSON.parseObject(answer).getString("errorMessage").startsWith(com.drarenor.athena.atmc.http.constant.AtdmApiConstant.ACTION_SUBMIT_MERGE_TASK_RETRY), answer);
    }

    /** A PTM to-do submitted through atmc to atdm marks the data-uniformity records of its submitted row completed, the others not (as in atdm,
     * the work item read back at atmc from PTM's record). */
    @Test
    void ptmSubmitMarksDataUniformity() throws Exception {
        atdm.ready("/api/env");
        long id = System.nanoTime();
        String ptm = context.getEnvironment().getProperty("ptm.uri") + "api/ptm/stub/records/";
        // A PTM work item id with to-do id + 1.
        send(ptm + "workItem", "POST", JSON.toJSONString(Map.of("id", id, "backlogId", id + 1, "performerId", "atmcU", "activityId", id + 2)));
        send(ptm + "backlog", "POST", JSON.toJSONString(Map.of("id", id + 1, "performerId", "atmcU", "closed", false)));
        // atmc's copy of the PTM to-do, open.
        context.getBean(JdbcTemplate.class).update("INSERT INTO ptm_backlog (backlog_id, tenant_id, performer_id, closed) VALUES (?, 'atmcT', 'atmcU', 0)", id + 1);
        com.mongodb.client.MongoCollection<Document> uniformity = MongoClients.create("mongodb://localhost:27017").getDatabase("atdm_data_uniformity").getCollection("atmcT");
        // Two records of the card, rows I-1 and I-2.
        uniformity.insertMany(List.of(new Document(Map.of("cardId", id, "bk", "{\"item_no\":\"I-1\"}", "entityName", "item")),
                new Document(Map.of("cardId", id, "bk", "{\"item_no\":\"I-2\"}", "entityName", "item"))));
        // dataFrom PTM; backlogId is the work item id.
        String submit = "{\"action\":{\"category\":\"UIBOT\",\"actionId\":\"composite-action\",\"title\":\"同意\",\"executeContext\":{\"backlogId\":" + id
                + ",\"tmActivityId\":\"a1\",\"tmProjectId\":\"p1\",\"dataFrom\":\"PTM\"}},\"data\":{\"item\":[{\"item_no\":\"I-1\"}]}}";
        assertTrue(JSON.parseObject(send(base + "/api/atmc/v1/action/submit", "POST", submit)).getJSONObject("response").getBooleanValue("completed"));
        // I-1 is marked completed.
        assertEquals("{\"item_no\":\"I-1\"}", await(() -> uniformity.find(new Document("cardId", id).append("completed", true)).map(d -> d.getString("bk")).into(new java.util.ArrayList<>())));
        // Only one record is completed, so I-2 is not.
        assertEquals(1, uniformity.countDocuments(new Document("cardId", id).append("completed", true)));
    }

    /** The batch of a grouped BPM to-do is the work items of its group, asked by any of them. */
    @Test
    void bpmBacklogBatchOfGroup() throws Exception {
        long id = bpmBacklog();
        // Two work items in group id + 5.
        context.getBean(JdbcTemplate.class).update("INSERT INTO bpm_activity_workitem (id, activity_step_id, performer_id, state, create_time, group_id) "
                + "VALUES (?, ?, 'atmcU', 1, NOW(), ?), (?, ?, 'atmcU', 1, NOW(), ?)", id + 7, id + 4, id + 5, id + 8, id + 4, id + 5);
        // Asked by one member, id + 8.
        JSONArray batch = JSON.parseObject(send(base + "/api/atmc/v1/backlog/list/query/by/" + (id + 8), "GET", null)).getJSONArray("response");
        // Both members, each with its own id as to-do and work item id.
        assertEquals(List.of((id + 7) + "/" + (id + 7), (id + 8) + "/" + (id + 8)), batch.stream().map(o -> (JSONObject) o)
                .map(o -> o.getString("backlogId") + "/" + o.getString("workItemId")).collect(Collectors.toList()));
    }

    /** A batch reassign of a grouped BPM to-do that BPM cannot reassign leaves the group's performers as they were. */
    @Test
    void batchReassignRollsBackFailedGroup() throws Exception {
        long id = bpmBacklog();
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        // A second work item in the group of id + 5.
        db.update("INSERT INTO bpm_activity_workitem (id, activity_step_id, performer_id, workitem_id, state, create_time, group_id) "
                + "VALUES (?, ?, 'atmcU', 'gw', 1, NOW(), ?)", id + 7, id + 4, id + 5);
        AuthoredUser user = new AuthoredUser();
        user.setTenantId("atmcT");
        user.setUserId("atmcU");
        user.setToken(token);
        // Reassign id + 5 to atmcN.
        com.drarenor.athena.atmc.reassign.model.BatchReassignRequestDTO data = JSON.parseObject("{\"idList\":[{\"id\":" + (id + 5)
                + "}],\"category\":\"TASK\",\"newPerformerId\":\"atmcN\"}", com.drarenor.athena.atmc.reassign.model.BatchReassignRequestDTO.class);
        // The direct bean call needs the user set.
        AppAuthContextHolder.getContext().setAuthoredUser(user);
        // BPM cannot reassign, so the call fails.
        assertThrows(Exception.class, () -> context.getBean(com.drarenor.athena.atmc.reassign.service.BpmReassignHandleService.class).batchReassign(data, user));
        AppAuthContextHolder.clearContext();
        // Both performers are still atmcU.
        assertEquals(List.of("atmcU", "atmcU"), db.queryForList("SELECT performer_id FROM bpm_activity_workitem WHERE id IN (?, ?) ORDER BY id",
                String.class, id + 5, id + 7));
    }

    /** The detail of a BPM to-do gives its node, project and performer to its performer; another user is refused. */
    @Test
    void bpmBacklogDetail() throws Exception {
        long id = bpmBacklog();
        // The plan end is a day ahead.
        context.getBean(JdbcTemplate.class).update("UPDATE bpm_activity SET plan_end_time = DATE_ADD(NOW(), INTERVAL 1 DAY) WHERE id = ?", id + 3);
        String answer = send(base + "/api/atmc/v1/backlog/detail/" + (id + 5), "GET", null);
        JSONObject detail = JSON.parseObject(answer).getJSONObject("response");
        // The node, performer, owner and unfinished.
        assertEquals(List.of("gA", "atmcU", "true", "false"), List.of(detail.getString("tmActivityId"), detail.getString("performerId"),
                detail.getString("isOwner"), detail.getString("finished")), answer);
        // Another user of the same tenant.
        String other = JSON.parseObject(send("http://localhost:9999/api/iam/v2/identity/login", "POST",
                JSON.toJSONString(Map.of("tenantId", "atmcT", "userId", "atmcO" + id, "passwordHash", "h", "identityType", "token")))).getString("token");
        // He is refused.
        assertEquals(com.drarenor.athena.atmc.http.constant.ErrorCodeEnum.UNAUTHORIZED_OPERATION.getErrMsg(),
                JSON.parseObject(send(base + "/api/atmc/v1/backlog/detail/" + (id + 5), "GET", null, other)).getString("errorMessage"));
    }

    /** The reminder of a BPM to-do by its work item id reaches its performer. */
    @Test
    void bpmBacklogNoticeByWorkItem() throws Exception {
        send("http://localhost:9999/api/iam/v2/identity/login", "POST",
                JSON.toJSONString(Map.of("tenantId", "atmcT", "userId", "atmcM", "passwordHash", "h", "identityType", "token")));
        // The to-do is atmcM's.
        long id = bpmBacklog("atmcM");
        // The notice by work item id.
        assertEquals(200, JSON.parseObject(send(base + "/api/atmc/v1/backlog/" + (id + 5) + "/notice", "GET", null)).getIntValue("status"));
        // One reminder with the node name.
        assertEquals(List.of((id + 5) + "/审核"), JSON.parseObject(send("http://localhost:9999/api/aim/v2/send/message/remind/to/client?tenantId=atmcT&userId=atmcM", "GET", null))
                .getJSONArray("response").stream().map(m -> ((JSONObject) m).getJSONObject("content")).filter(c -> c.getString("id").equals(String.valueOf(id + 5)))
                .map(c -> c.getString("id") + "/" + c.getString("name")).collect(Collectors.toList()));
    }

    /** uibot's unfinished-data page: a BPM to-do's main task data are the to-dos of all flow cards of its project at the to-do's node. */
    @Test
    void bpmBacklogMainActionEdit() throws Exception {
        long id = bpmBacklog(), other = bpmBacklog();
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        // The other flow card joins the first project.
        db.update("UPDATE task SET main_task_id = ? WHERE id = ?", id, other + 1);
        JSONObject main = JSON.parseObject(send(base + "/api/atmc/v1/backlog/main/action/edit/" + (id + 5), "GET", null)).getJSONObject("response");
        // Both to-dos at node gA.
        assertEquals(List.of((id + 5) + "", (other + 5) + ""), main.getJSONArray("tasks").stream()
                .map(t -> ((JSONObject) t).getJSONArray("backlog").getJSONObject(0).getString("backlogId")).collect(Collectors.toList()));
        // Project gP.
        assertEquals("gP", main.getJSONObject("project").getString("tmProjectId"));
    }

    /** uibot: the unfinished data of a BPM to-do are those of the waiting data state of its task-detail page, for the to-do's main task data at atmc. */
    @Test
    void uibotUnfinishedDataOfBpmBacklog() throws Exception {
        uibot.ready("/api/env");
        long run = System.nanoTime();
        String project = "up" + run, node = "un" + run;
        // The task-detail page with the waiting state code.
        long id = itemNodeBacklog(project, node, "task-detail", "waitting");
        String answer = send(uibot.domain + "/api/ai/v1/data/query/unfinished/task/data/" + project + "/" + node + "/" + (id + 5), "GET", null);
        // Row I-1 with quantity 3.
        assertEquals(List.of("I-1:3"), JSON.parseObject(answer).getJSONArray("response").stream().map(r -> ((JSONObject) r).getString("item_no") + ":"
                + ((JSONObject) r).getString("qty")).collect(Collectors.toList()), answer);
    }

    /** uibot: a word-hide rule on the tenant's products (P == 'E10') leaves the field of the to-do's task page shown until E10 is registered for the tenant at MDC;
     * P is the product registered first, also for a tenant whose name would hash T100 registered after E10 before it. */
    @Test
    void uibotHiddenWordsByTenantProducts() throws Exception {
        uibot.ready("/api/env");
        String project = "hwP" + System.nanoTime(), node = project + "A", tenant = "atmcH" + System.nanoTime();
        // A to-do on the task-detail page.
        long id = itemNodeBacklog(project, node, "task-detail", "s1");
        // The to-do's target tenant is the new one.
        context.getBean(JdbcTemplate.class).update("UPDATE bpm_activity_workitem SET target_tenant_id = ? WHERE id = ?", tenant, id + 5);
        // Field qty is hidden when P is E10.
        send("http://localhost:9999/restful/service/presetLibrary/rule/save", "POST", JSON.toJSONString(Map.of("activityId", node, "rules", List.of(Map.of("key", "h1",
                "content", Map.of("key", "hidden", "schema", "qty", "trigger", Map.of("point", "default", "condition", "P == 'E10'")))))));
        String words = uibot.domain + "/api/ai/v1/bot/word-library/hiddenWord/" + project + "/" + node + "/" + (id + 5);
        // No E10 yet, so nothing is hidden.
        assertEquals(List.of(), JSON.parseObject(send(words, "GET", null)).getJSONArray("response"));
        // E10 is registered for the tenant.
        send("http://localhost:9999/restful/standard/mdc/TenantProductOperationList/Update", "POST", JSON.toJSONString(Map.of("tenant_id", tenant, "prod_name", "E10", "uid", "e10")));
        // Clearing the cache makes uibot read the products again.
        send(uibot.domain + "/api/cache/clear/esp", "GET", null);
        // qty is hidden.
        assertEquals(List.of("qty"), JSON.parseObject(send(words, "GET", null)).getJSONArray("response"));
        // A fixed tenant whose products are set next.
        context.getBean(JdbcTemplate.class).update("UPDATE bpm_activity_workitem SET target_tenant_id = 'atmcHw131' WHERE id = ?", id + 5);
        // E10 is registered before T100.
        for (String product : List.of("E10", "T100")) {
            send("http://localhost:9999/restful/standard/mdc/TenantProductOperationList/Update", "POST", JSON.toJSONString(Map.of("tenant_id", "atmcHw131", "prod_name", product)));
        }
        send(uibot.domain + "/api/cache/clear/esp", "GET", null);
        // P is E10, so qty is hidden.
        assertEquals(List.of("qty"), JSON.parseObject(send(words, "GET", null)).getJSONArray("response"));
    }

    /** The tenant's grouping settings of the task page, as knowledgegraph keeps them (configType groups): enabled ones, aliases with '#', normal when default. */
    @Test
    void backlogSettingOfWorkbench() throws Exception {
        // One system condition enabled and one customer condition disabled.
        Document setting = new Document(Map.of("tenantId", "atmcT", "pageCode", "task", "configType", "groups", "condition", List.of(
                Map.of("aliasCode", "item.no", "aliasName", "品号", "sourceType", "system", "enable", true), Map.of("aliasCode", "qty", "sourceType", "customer", "enable", false)),
                "defaultCondition", List.of(Map.of("aliasCode", "item#no", "enable", true))));
        // Upserted by tenant, page and type.
        MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraph").getCollection("workbenchSetting").replaceOne(
                new Document(Map.of("tenantId", "atmcT", "pageCode", "task", "configType", "groups")), setting, new com.mongodb.client.model.ReplaceOptions().upsert(true));
        String answer = send(base + "/api/atmc/v1/backlog/setting/groups/task", "GET", null);
        // Only the enabled one, with # for the dot, normal and sortBy 0.
        assertEquals(List.of("item#no/品号/system/true/0"), JSON.parseObject(answer).getJSONArray("response").stream().map(o -> (JSONObject) o).map(o -> o.getString("code")
                + "/" + o.getString("name") + "/" + o.getString("sourceType") + "/" + o.getString("normal") + "/" + o.getString("sortBy")).collect(Collectors.toList()), answer);
    }

    /** The input data definition of an activity (the entity name a data-uniformity card falls back to) comes from the activity's inputData at knowledgegraph. */
    @Test
    void activityInputDataDefine() throws Exception {
        String activity = "ia" + System.nanoTime();
        // The node's inputData names the entity.
        MongoClients.create("mongodb://localhost:27017").getDatabase("datamap").getCollection("task").insertOne(new Document(Map.of("code", activity, "name", "审核",
                "inputData", Map.of("entity_name", "purchase_order"), "version", "2.0", "tenantId", "SYSTEM")));
        // Called on the bean with the token.
        Map define = context.getBean(com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService.class).getActivityInputDataDefine(token, activity);
        // The entity name.
        assertEquals("purchase_order", ((Map) define.get("inputData")).get("entity_name"));
    }

    /** A report's condition page at uibot (its designer layout, submit action and condition data) is cached with the given params. */
    @Test
    void reportConditionCacheFromTheReportPage() throws Exception {
        uibot.ready("/api/env");
        String report = "rpt" + System.nanoTime(), action = "esp_" + report + ".get";
        com.mongodb.client.MongoClient mongo = MongoClients.create("mongodb://localhost:27017");
        // The action's request takes a condition array with year.
        mongo.getDatabase("knowledgegraphSystem").getCollection("actionMetadata").insertOne(new Document(Map.of("actionId", action, "serviceName", report + ".get",
                "tenantId", "SYSTEM", "request", Map.of("parameters", List.of(Map.of("data_name", "condition", "data_type", "object", "is_array", true,
                        "field", List.of(Map.of("data_name", "year", "data_type", "numeric"))))))));
        com.mongodb.client.MongoDatabase datamap = mongo.getDatabase("datamap");
        // The report task and its page code.
        datamap.getCollection("task").insertOne(new Document(Map.of("code", report, "name", "Sales", "pageCode", report + "PV", "version", "2.0", "tenantId", "SYSTEM",
                "pattern", "STATEMENT", "category", "STATEMENT")));
        // The page's data source and condition page.
        datamap.getCollection("pageView").insertOne(new Document(Map.of("code", report + "PV", "version", "2.0", "tenantId", "SYSTEM",
                "dataSources", Map.of("sales", Map.of("name", "sales", "type", "ESP", "actionId", action, "serviceName", report + ".get")),
                "pages", Map.of("condition-detail", Map.of("dataStates", List.of(Map.of("code", "s1", "submitActions", List.of(Map.of("title", "Query", "type", "ESP",
                        "actionId", action, "serviceName", report + ".get")), "layout", List.of(Map.of("id", "f1", "type", "FORM_LIST", "schema", "condition",
                        "group", List.of(Map.of("id", "year", "type", "INPUT", "schema", "year")))))))))));
        // The report code and params.
        String hash = JSON.parseObject(send(base + "/api/atmc/v1/bi/data/condition/cache", "POST", "{\"code\":\"" + report + "\",\"params\":{\"condition\":[{\"year\":2026}]}}"))
                .getJSONObject("response").getString("hashCode");
        JSONObject cached = JSON.parseObject(send(base + "/api/atmc/v1/bi/data/cache/" + hash, "GET", null)).getJSONObject("response");
        // The action id is the report code.
        assertEquals(report, cached.getJSONObject("extendParas").getString("iamActionId"));
        // The params are cached.
        assertEquals("[{\"year\":2026}]", JSON.parseObject(cached.getString("body")).getJSONObject("std_data").getJSONObject("parameter").getString("condition"));
    }

    /** The title of a PTM to-do's card is the one uibot computes from the to-do's task-card data by its task's title definition
     * (knowledgegraph); a to-do of a task without one has none. */
    @Test
    void cardTitleOfPtmTodoByTitleDefinition() throws Exception {
        uibot.ready("/api/env");
        String project = "ctP" + System.nanoTime(), node = project + "A";
        // A node given a title definition below.
        itemNodeBacklog(project, node, "task-card", "s1");
        // A node without one.
        itemNodeBacklog(project + "N", node + "N", "task-card", "s1");
        // Prefix plus the item number field.
        MongoClients.create("mongodb://localhost:27017").getDatabase("datamap").getCollection("task").updateOne(new Document("code", node),
                new Document("$set", new Document("tenantCardTitleDefinition", Map.of("titlePrefix", "采购", "fields", List.of("item.item_no")))));
        String title = "{\"project\":{\"id\":1,\"projectDefCode\":\"%s\",\"tenantId\":\"atmcT\"},\"task\":{\"id\":2,\"taskDefCode\":\"%s\","
                + "\"data\":{\"item_no\":\"I-1\"},\"businessUnit\":{\"eoc_company_id\":\"C1\"}},\"workItem\":{\"id\":3,\"backlogId\":4,\"performerId\":\"atmcU\"}}";
        // The prefix, a colon and I-1.
        assertEquals(Map.of("title", "采购: I-1"), JSON.parseObject(send(base + "/api/atmc/v1/backlog/getCardTitle", "POST", String.format(title, project, node)))
                .getJSONObject("response").getInnerMap());
        // No title.
        assertEquals(Map.of(), JSON.parseObject(send(base + "/api/atmc/v1/backlog/getCardTitle", "POST", String.format(title, project + "N", node + "N")))
                .getJSONObject("response").getInnerMap());
    }

    /** a BPM to-do of atmcU at the node of the project, whose page shows, in the data state given, the item rows that an ESP action of atdm keeps */
    private long itemNodeBacklog(String project, String node, String page, String state) {
        // A fixed action id, upserted each time.
        String action = "esp_base.process.valid";
        com.mongodb.client.MongoClient mongo = MongoClients.create("mongodb://localhost:27017");
        // The item array with item_no and qty.
        mongo.getDatabase("knowledgegraphSystem").getCollection("actionMetadata").replaceOne(new Document("actionId", action), new Document(Map.of("actionId", action,
                "serviceName", "base.process.valid", "tenantId", "SYSTEM", "response", Map.of("data", Map.of("data_name", "item", "data_type", "object", "is_array", true, "field",
                        List.of(Map.of("data_name", "item_no", "data_type", "string", "is_datakey", true), Map.of("data_name", "qty", "data_type", "numeric")))))),
                new com.mongodb.client.model.ReplaceOptions().upsert(true));
        // One row I-1 with quantity 3.
        mongo.getDatabase("atdm_tag").getCollection("collection-esp-data").replaceOne(new Document("actionId", action), new Document(Map.of("actionId", action,
                "data", Map.of("std_data", Map.of("parameter", Map.of("item", List.of(Map.of("item_no", "I-1", "qty", 3))))))), new com.mongodb.client.model.ReplaceOptions().upsert(true));
        com.mongodb.client.MongoDatabase datamap = mongo.getDatabase("datamap");
        // The project.
        datamap.getCollection("project").insertOne(new Document(Map.of("code", project, "name", "采购", "version", "2.0", "tenantId", "SYSTEM")));
        // The node with its page code.
        datamap.getCollection("task").insertOne(new Document(Map.of("code", node, "name", "审核", "projectCode", project, "pageCode", node + "PV", "version", "2.0", "tenantId", "SYSTEM")));
        // The page's data state reads the item source.
        datamap.getCollection("pageView").insertOne(new Document(Map.of("code", node + "PV", "version", "2.0", "tenantId", "SYSTEM",
                "dataSources", Map.of("item", Map.of("name", "item", "type", "ESP", "actionId", action, "serviceName", "base.process.valid")), "pages", Map.of(page,
                        Map.of("dataStates", List.of(Map.of("code", state, "dataFilter", Map.of("code", "f1", "defaultFilter", true, "dataSourceNames", List.of("item")))))))));
        // A to-do of atmcU at the node.
        return bpmBacklog("atmcU", project, node);
    }

    private long bpmBacklog() {
        // Defaults to atmcU.
        return bpmBacklog("atmcU");
    }

    private long bpmBacklog(String performer) {
        // Defaults to project gP and node gA.
        return bpmBacklog(performer, "gP", "gA");
    }

    /** A project (id) with a flow card, its BPM process, node gA, step st1 and a to-do (id + 5) of the performer. */
    private long bpmBacklog(String performer, String project, String node) {
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        // Offsets of id give each row.
        long id = System.nanoTime();
        // The project card id and flow card id + 1.
        db.update("INSERT INTO task (id, tenant_id, tm_task_id, name, main_task_id) VALUES (?, 'atmcT', ?, 'proj', 0), (?, 'atmcT', ?, 'flow', ?)", id, project, id + 1, project, id);
        // The process id + 2 of the flow card.
        db.update("INSERT INTO bpm_process (id, task_id, process_serial_number, tenant_id, person_in_charge, data) VALUES (?, ?, ?, 'atmcT', 'atmcU', '{}')", id + 2, id + 1, "gS" + id);
        // The node id + 3.
        db.update("INSERT INTO bpm_activity (id, bpm_process_id, process_serial_number, activity_id, activity_name, tm_activity_name, data, performer_id, original_backlog_id, "
                + "state, create_time) VALUES (?, ?, ?, ?, '审核', '审核', '{\"k\":1}', '[\"atmcU\"]', 0, 1, NOW())", id + 3, id + 2, "gS" + id, node);
        // The step id + 4.
        db.update("INSERT INTO bpm_activity_step (id, activity_id, tenant_id, bpm_activity_id, create_time) VALUES (?, ?, 'atmcT', 'st1', NOW())", id + 4, id + 3);
        // The to-do id + 5 of the performer.
        db.update("INSERT INTO bpm_activity_workitem (id, activity_step_id, performer_id, state, create_time, group_id) VALUES (?, ?, ?, 1, NOW(), 0)", id + 5, id + 4, performer);
        return id;
    }

    static String send(String url, String method, String body) throws Exception {
        // Uses the shared token.
        return send(url, method, body, token);
    }

    static String send(String url, String method, String body, String token) throws Exception {
        // JSON content type.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json");
        // No token sends no auth header.
        if (token != null) {
            // Both header names carry the token.
            request.header("token", token).header("digi-middleware-auth-user", token);
        }
        // A null body sends none.
        request.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        // The body is returned whatever the status.
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Whether the project list changed is worked out from the user's last project (BPM task and PTM card) changes since the client
     * last listed the projects; without a client id it is false. */
    @Test
    void projectListChanged() throws Exception {
        // The user is also the client id.
        String user = "atmcJ" + System.nanoTime(), changed = base + "/api/atmc/v1/project/list/changed?clientId=" + user;
        String own = JSON.parseObject(send("http://localhost:9999/api/iam/v2/identity/login", "POST",
                JSON.toJSONString(Map.of("tenantId", "atmcT", "userId", user, "passwordHash", "h", "identityType", "token")))).getString("token");
        // Without a client id it is false.
        JSONObject unchanged = JSON.parseObject(send(base + "/api/atmc/v1/project/list/changed", "GET", null, own));
        assertEquals("200/false", unchanged.getIntValue("status") + "/" + unchanged.getString("response"));
        // Listing records the time.
        assertEquals(200, JSON.parseObject(send(base + "/api/atmc/v1/project/list?clientId=" + user, "GET", null, own)).getIntValue("status"));
        // Nothing changed since.
        assertEquals("false", JSON.parseObject(send(changed, "GET", null, own)).getString("response"));
        // A card changed a minute ahead.
        context.getBean(JdbcTemplate.class).update("INSERT INTO ptm_project_card (tenant_id, person_in_charge, modify_date) VALUES ('atmcT', ?, NOW() + INTERVAL 1 MINUTE)", user);
        // Now changed.
        assertEquals("true", JSON.parseObject(send(changed, "GET", null, own)).getString("response"));
    }

    /** The project list marks a card reassignable as its datamap project's assignConfig says (knowledgegraph's batch taskBasic). */
    @Test
    void projectListReAssignAble() throws Exception {
        String user = "atmcR" + System.nanoTime();
        // Two projects of the user.
        bpmProject(user + "a", user);
        bpmProject(user + "n", user);
        // Only a is assignable.
        MongoClients.create("mongodb://localhost:27017").getDatabase("datamap").getCollection("project").updateOne(new Document("code", user + "a"),
                new Document("$set", new Document("assignConfig", Map.of("assignAble", true))));
        String own = JSON.parseObject(send("http://localhost:9999/api/iam/v2/identity/login", "POST",
                JSON.toJSONString(Map.of("tenantId", "atmcT", "userId", user, "passwordHash", "h", "identityType", "token")))).getString("token");
        String answer = send(base + "/api/atmc/v1/project/list", "GET", null, own);
        // Each card's flag by project.
        assertEquals(Map.of(user + "a", true, user + "n", false), JSON.parseObject(answer).getJSONArray("response").stream().collect(Collectors.toMap(
                card -> ((JSONObject) card).getString("tmTaskId"), card -> ((JSONObject) card).getBoolean("reAssignAble"))), answer);
    }

    /** A BPM to-do whose plan end has passed, at a node with a send-message and an overdue-task rule, gets its Quartz jobs; fired, the
     * first records the overdue reminder in the message centre of the to-do's performer and of the flow card's person in charge, the
     * second gives the person in charge an overdue work item (type 88) of the performer's. */
    @Test
    void overdueReminderOfBpmTodo() throws Exception {
        // Yesterday's date.
        String project = "ovP" + System.nanoTime(), yesterday = java.time.LocalDate.now().minusDays(1).toString();
        // atmcV logs in.
        send("http://localhost:9999/api/iam/v2/identity/login", "POST",
                JSON.toJSONString(Map.of("tenantId", "atmcT", "userId", "atmcV", "passwordHash", "h", "identityType", "token")));
        bpmProject(project, "atmcU");
        JdbcTemplate db = context.getBean(JdbcTemplate.class);
        // A send-message rule and a create-task rule.
        db.update("UPDATE activity_define SET overdue_rules = ? WHERE tm_task_id = ?",
                "[{\"processType\":\"sendMessage\",\"messageContent\":\"逾期\",\"delayTime\":0,\"sendInterval\":60,\"sendCount\":0},"
                + "{\"processType\":\"createExpireTask\",\"delayTime\":0}]", project);
        // A step of atmcV ending yesterday.
        context.getBean(RabbitTemplate.class).convertAndSend("BPM_MESSAGE_TO_ATMC", "{\"type\":\"task\",\"engine\":\"FlowEngine\",\"message\":[{\"tenantId\":\"atmcT\","
                + "\"token\":\"" + token + "\",\"processSerialNumber\":\"" + project + "S\",\"activityId\":\"" + project + "A\",\"bpmActivityId\":\"st1\","
                + "\"bpmActivityOID\":\"oid" + project + "\",\"bpmnType\":\"UserTask\",\"state\":1,\"createTime\":\"" + yesterday + " 09:00:00\",\"data\":{"
                + "\"atmcTaskStartTime\":\"" + yesterday + "\",\"atmcTaskEndTime\":\"" + yesterday + "\"},\"workitemList\":[{\"workitemId\":\"w1\",\"performerId\":\"atmcV\",\"state\":1}]}]}");
        // The overdue to-do.
        String sql = "SELECT CONCAT(b.id, '/', b.task_id, '/', w.id) FROM backlog b JOIN bpm_activity_workitem w ON w.activity_step_id = b.bpm_activity_step_id "
                + "JOIN bpm_activity a ON a.id = b.bpm_activity_id WHERE a.process_serial_number = ? AND b.end_time < NOW()";
        // To-do, task and work item ids.
        String[] ids = await(() -> db.queryForList(sql, String.class, project + "S")).split("/");
        org.quartz.Scheduler scheduler = context.getBean(org.quartz.Scheduler.class);
        // The message job.
        org.quartz.JobKey job = new org.quartz.JobKey(ids[0], "backlog-overdue-message");
        await(() -> scheduler.checkExists(job) ? List.of("") : List.of());
        // Fired by hand.
        scheduler.triggerJob(job);
        // Both users' messages.
        Callable<List<String>> overdue = () -> java.util.stream.Stream.of("atmcU", "atmcV").flatMap(user -> {
            try {
                return JSON.parseObject(send("http://localhost:9999/api/aim/v2/user/message?tenantId=atmcT&userId=" + user, "GET", null)).getJSONArray("response").stream()
                        .map(m -> (JSONObject) m).filter(m -> "OVERDUE".equals(m.getString("category"))).map(m -> user + "/" + m.getJSONObject("content").getString("id"));
            } catch (Exception e) {
                // Wrapped, as lambdas cannot throw it.
                throw new IllegalStateException(e);
            }
        }).filter(message -> message.equals("atmcU/" + ids[1]) || message.equals("atmcV/" + ids[2])).collect(Collectors.toList());
        // Wait for both.
        await(() -> overdue.call().size() == 2 ? List.of("") : List.of());
        assertEquals(List.of("atmcU/" + ids[1], "atmcV/" + ids[2]), overdue.call());
        // The create-task job.
        org.quartz.JobKey task = new org.quartz.JobKey(ids[0], "backlog-overdue-create-task-card");
        await(() -> scheduler.checkExists(task) ? List.of("") : List.of());
        scheduler.triggerJob(task);
        // atmcU gets a type 88 item.
        assertEquals("atmcU/88", await(() -> db.queryForList("SELECT CONCAT(performer_id, '/', type) FROM bpm_activity_workitem WHERE overdue_workitem_id = ?",
                String.class, ids[2])));
    }
}

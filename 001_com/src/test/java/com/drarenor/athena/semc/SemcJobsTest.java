/*
 * Integration tests that drive the semc application through its HTTP and EAI endpoints, its
 * work-queue sender, Spring events and direct service calls, then check the effects in SQL tables,
 * the cache, an MQTT topic, MongoDB or peer HTTP services. Helper methods build shared inputs:
 * erpKeeps publishes ERP data behind MDC and ESP, registerThirdApp and pushNews create a tenant's
 * third-party app and one news item, uploadExcel builds workbooks in the import layout and stores
 * them in DMC, deployKnowledgeScenes writes assistant documents, and purchase records a goods
 * authorization. Each test builds its tenant ids and codes from a per-test prefix plus RUN, so the
 * rows it counts with containsExactly belong to that test alone. Work that finishes asynchronously
 * is polled in bounded Thread.sleep loops before the final assertion. Tests that set
 * AppAuthContextHolder clear it once the call that reads it returns.
 */
package com.drarenor.athena.semc;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.common.enums.MQMessageTypeEnum;
import com.drarenor.athena.semc.dto.portal.LabelSystemPreReq;
import com.drarenor.athena.semc.entity.portal.ThirdTodoConfig;
import com.drarenor.athena.semc.entity.portal.TodoList;
import com.drarenor.athena.semc.env.EnvProperties;
import com.drarenor.athena.semc.event.SendNoticeEvent;
import com.drarenor.athena.semc.event.dto.SendNoticeDTO;
import com.drarenor.athena.semc.mq.dto.MQMessageDTO;
import com.drarenor.athena.semc.mq.sender.RabbitMessageSender;
import com.drarenor.athena.semc.service.cache.ICacheService;
import com.drarenor.athena.semc.service.portal.ThirdTodoConfigService;
import com.drarenor.athena.semc.service.portal.TodoListService;
import com.drarenor.dap.middleware.dmc.DMCBuilder;
import com.drarenor.dap.middleware.dmc.model.FileInfo;
import com.fasterxml.jackson.databind.JsonNode;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.ReplaceOptions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.poi.ss.usermodel.Row;
import org.bson.Document;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * semc tested through its HTTP endpoints with tokens of the IAM stand-in, its work queue and events
 * or its schedule.
 */
class SemcJobsTest extends SemcTestBase {

    /**
     * Seeds rows that the endpoints read and checks what they wrote, going straight to the
     * database rather than through HTTP.
     */
    @Autowired
    JdbcTemplate jdbc;

    /**
     * Puts MQMessageDTO messages on the work queue; they are consumed asynchronously, so tests
     * using it poll for the effect.
     */
    @Autowired
    RabbitMessageSender sender;

    /**
     * Publishes SendNoticeEvent directly, starting notice delivery without an HTTP request.
     */
    @Autowired
    ApplicationEventPublisher events;

    /**
     * Read only to watch the retry-count key of a queue message appear and later disappear.
     */
    @Autowired
    ICacheService cache;

    /**
     * Called directly with ThirdTodoConfig builds; callers put an AuthoredUser carrying the tenant
     * id into AppAuthContextHolder first and clear it afterwards.
     */
    @Autowired
    ThirdTodoConfigService todoConfigs;

    /**
     * pageQueryTodo is called directly, with the signed-in user set in AppAuthContextHolder around
     * the call.
     */
    @Autowired
    TodoListService todoLists;

    /**
     * Its MDC and ESP domains form the addresses in erpKeeps; one test swaps its IAM URI at
     * runtime and restores it in a finally block.
     */
    @Autowired
    EnvProperties env;

    /**
     * A single display field that maps the name title to the data key title; it is passed as
     * display_field_list in ERP to-do data.
     */
    static final List<Map<String, Object>> FIELDS = List.of(Map.of("display_name", "title", "display_order", 1, "binding_data_key", "title"));

    /** the product system ERP (uid u) of the tenant behind ESP: MDC holds its service and the service's create, which sends it the lists it keeps */
    void erpKeeps(String tenant, String service, Map<String, Object> lists) throws Exception {
        // Replaces the last dotted segment with create, e.g. message.list.query becomes
        // message.list.create; a name with no dot gives lastIndexOf -1, and substring then throws
        // StringIndexOutOfBoundsException.
        String create = service.substring(0, service.lastIndexOf('.')) + ".create";
        // Registers both the service and its create API under the tenant at the MDC metadata
        // update endpoint.
        send(HttpRequest.newBuilder(URI.create(env.getMdcDomain() + "/restful/standard/mdc/StdApiMetadata/Update")), Map.of("api_data",
                List.of(Map.of("api_name", service, "tenant_id", tenant), Map.of("api_name", create, "tenant_id", tenant))));
        // Calls the create API through ESP; the digi-service header is a JSON string naming
        // product ERP, uid u, the API and the tenant, and the lists travel in std_data.parameter,
        // the envelope the EAI endpoints also use.
        send(HttpRequest.newBuilder(URI.create(env.getEspDomain() + "/CROSS/RESTful")).header("digi-service", MAPPER.writeValueAsString(
                Map.of("prod", "ERP", "name", create, "tenant_id", tenant, "uid", "u"))), Map.of("std_data", Map.of("parameter", lists)));
    }

    /**
     * Posts body as JSON and waits for the reply, but discards status and body, so a failure shows
     * only through a later assertion.
     */
    static void send(HttpRequest.Builder request, Object body) throws Exception {
        HttpClient.newHttpClient().send(request.header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(MAPPER.writeValueAsString(body))).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Seeds an attribute definition with data type 1 and default 'false', then checks that a value
     * saved by tenant A is not seen by tenant B.
     */
    @Test
    void tenantAttributeIsKeptPerTenant() throws Exception {
        String code = "semcTest" + RUN;
        // The generated code serves as both the attribute name and the attribute code.
        jdbc.update("INSERT INTO t_tenant_attribute_def (attribute_name, required, data_type, default_value, attribute_code) VALUES (?, 'N', 1, 'false', ?)",
                code, code);
        String tokenA = token("attra" + RUN, "admin");
        String tokenB = token("attrb" + RUN, "admin");
        // asBoolean(true) turns a missing or non-boolean value into true, so isFalse passes only
        // when the endpoint really returns false.
        assertThat(ok(tokenA, "/semc/tenant/attribute?attributeCode=" + code, null).path("attributeValue").asBoolean(true)).isFalse();
        // No attributeId is sent, so this update stores a new value for tenant A.
        JsonNode saved = call(tokenA, "/semc/tenant/attribute/update", Map.of("attributeCode", code, "attributeValue", true));
        assertThat(saved.path("status").asInt()).isEqualTo(200);
        assertThat(ok(tokenA, "/semc/tenant/attribute?attributeCode=" + code, null).path("attributeValue").asBoolean()).isTrue();
        // Tenant B still gets false for the same code, which shows values are stored per tenant,
        // not per definition.
        assertThat(ok(tokenB, "/semc/tenant/attribute?attributeCode=" + code, null).path("attributeValue").asBoolean(true)).isFalse();
        // Only checks that the news publish edit flag endpoint answers with a boolean response,
        // whatever its value.
        assertThat(call(tokenA, "/semc/backend/common/config/getNewsPublishEditFlag", Map.of()).path("response").isBoolean()).isTrue();
    }

    /**
     * Data type 3 values are expected in the text_value column, both through the read endpoint and
     * in the table.
     */
    @Test
    void textAttributeIsSavedAndReadBack() throws Exception {
        String code = "semcText" + RUN;
        jdbc.update("INSERT INTO t_tenant_attribute_def (attribute_name, required, data_type, attribute_code) VALUES (?, 'N', 3, ?)", code, code);
        String token = token("attrtext" + RUN, "admin");
        assertThat(call(token, "/semc/tenant/attribute/update", Map.of("attributeCode", code, "attributeValue", "long text")).path("status").asInt()).isEqualTo(200);
        assertThat(ok(token, "/semc/tenant/attribute?attributeCode=" + code, null).path("attributeValue").asText()).isEqualTo("long text");
        // Filtering by tenant alone works because this tenant saved exactly one attribute value.
        assertThat(jdbc.queryForList("SELECT text_value FROM t_tenant_attribute_value WHERE tenant_id = ?", String.class, "attrtext" + RUN)).containsExactly("long text");
    }

    /**
     * Data type 6 is a datetime; the test checks that both the insert and the later update keep
     * hours, minutes and seconds.
     */
    @Test
    void datetimeAttributeKeepsItsTimeOfDay() throws Exception {
        String code = "semcTime" + RUN;
        jdbc.update("INSERT INTO t_tenant_attribute_def (attribute_name, required, data_type, attribute_code) VALUES (?, 'N', 6, ?)", code, code);
        String token = token("attrtime" + RUN, "admin");
        // The first update sends no attributeId and returns the id of the row it created; the
        // later assertions read that row by id.
        long id = ok(token, "/semc/tenant/attribute/update", Map.of("attributeCode", code, "attributeValue", "2024-05-06 14:30:15")).path("attributeId").asLong();
        assertThat(jdbc.queryForObject("SELECT TIME(datetime_value) FROM t_tenant_attribute_value WHERE id = ?", String.class, id)).isEqualTo("14:30:15");
        // Sending attributeId makes this call change the same row, so the second TIME check
        // catches a time part dropped on update.
        ok(token, "/semc/tenant/attribute/update", Map.of("attributeCode", code, "attributeValue", "2024-05-07 09:05:00", "attributeId", id));
        assertThat(jdbc.queryForObject("SELECT TIME(datetime_value) FROM t_tenant_attribute_value WHERE id = ?", String.class, id)).isEqualTo("09:05:00");
    }

    /**
     * Grants news types 5 and 7 to the admin's own sid with authType 3, then checks the grant is
     * read back and that data assign completes.
     */
    @Test
    void newsTypePermissionAndDataAssign() throws Exception {
        // The login reply carries both the token and the user's sid, and the sid becomes the
        // authId of the grant.
        JsonNode admin = login("newsperm" + RUN, "admin");
        String token = admin.path("token").asText();
        long authId = admin.path("sid").asLong();
        assertThat(call(token, "/semc/news/type/auth/saveNewsTypeAuth", Map.of("authId", authId, "authName", "admin", "authType", 3,
                "allNewsTypeFlag", 0, "newsTypeIdList", List.of(5, 7))).path("response").asBoolean()).isTrue();
        JsonNode auth = ok(token, "/semc/news/type/auth/queryAuthNewsTypeList?authId=" + authId, null);
        // Compares the JSON text, so the ids must come back in the same order and as numbers, not
        // strings.
        assertThat(auth.path("authorizedNewsTypeIdList").toString()).isEqualTo("[5,7]");
        // The assign call passes removeLockKey=false and expects the plain text done.
        assertThat(ok(token, "/semc/news/data/assign?removeLockKey=false", null).asText()).isEqualTo("done");
    }

    /** registers a third-party app of the tenant (no IAM binding) and returns it as listed for the tenant */
    JsonNode registerThirdApp(String token, String appCode) throws Exception {
        JsonNode saved = call(token, "/tenant/thirdSsoInfo/saveThirdInfo", Map.of("appCode", appCode, "appName", "app " + appCode,
                "userBindFlag", 0, "validStatus", 1, "protocolType", 1, "callBackUrl", "http://localhost/" + appCode));
        // Status 200 is checked before the lookup, so a rejected save fails here instead of as a
        // null app.
        assertThat(saved.path("status").asInt()).isEqualTo(200);
        // The listing supplies the appId the server assigned, which the EAI push needs next to the
        // appCode.
        for (JsonNode app : ok(token, "/tenant/thirdSsoInfo/listByTenantId", null)) {
            if (appCode.equals(app.path("appCode").asText())) {
                return app;
            }
        }
        return null;
    }

    /** a news item of a third-party app pushed through EAI as the app does */
    JsonNode pushNews(String token, String appCode) throws Exception {
        // Registering first is needed because the push names the app by both appCode and the appId
        // from the listing.
        JsonNode app = registerThirdApp(token, appCode);
        return call(token, "/restful/eai/third.news.push", Map.of("std_data", Map.of("parameter", Map.of("appCode", app.path("appCode").asText(),
                "appId", app.path("appId").asText(), "thirdNewsAnnouncementReqs", List.of(Map.of("thirdNewsId", "n1", "newsTitle", "third news", "newsTypeId", 1))))));
    }

    /**
     * Checks the pushed news lands in t_news_announcement under the tenant that owns the app.
     */
    @Test
    void thirdNewsPushedThroughEaiIsStoredForTheAppTenant() throws Exception {
        String tenant = "newseai" + RUN;
        // Only checks that true appears somewhere in the reply, not its exact shape.
        assertThat(pushNews(token(tenant, "admin"), "news" + RUN).toString()).contains("true");
        assertThat(jdbc.queryForList("SELECT news_title FROM t_news_announcement WHERE tenant_id = ? AND third_news_id = 'n1'", String.class, tenant))
                .containsExactly("third news");
    }

    /**
     * Seeds two favorites for one news item and expects the queue consumer to set favorite_count
     * to 2.
     */
    @Test
    void favoriteMessageOnTheWorkQueueRecountsTheNews() throws Exception {
        String tenant = "favorite" + RUN;
        pushNews(token(tenant, "admin"), "fav" + RUN);
        // queryForObject needs exactly one row, which holds because pushNews created a single news
        // item for this fresh tenant.
        long newsId = jdbc.queryForObject("SELECT id FROM t_news_announcement WHERE tenant_id = ?", Long.class, tenant);
        // Two favorites from users 1 and 2, so the expected recount is 2.
        jdbc.update("INSERT INTO t_news_announcement_favorite (news_id, create_user_sid, tenant_id) VALUES (?, 1, ?), (?, 2, ?)", newsId, tenant, newsId, tenant);
        MQMessageDTO message = new MQMessageDTO();
        message.setMessageType(MQMessageTypeEnum.NEWS_FAVORITE.getCode());
        // The message body is JSON carrying only the news id.
        message.setMessage("{\"newsId\":" + newsId + "}");
        sender.sendWorkCommonMsg(message);
        // COALESCE makes a null count read as -1; a null Integer compared with 2 would be unboxed
        // and throw NullPointerException inside the loop.
        String count = "SELECT COALESCE(favorite_count, -1) FROM t_news_announcement WHERE id = ?";
        // Polls at most 50 times at 200 ms, about 10 seconds, and stops as soon as the count is 2.
        for (int i = 0; i < 50 && jdbc.queryForObject(count, Integer.class, newsId) != 2; i++) {
            Thread.sleep(200);
        }
        assertThat(jdbc.queryForObject(count, Integer.class, newsId)).isEqualTo(2);
    }

    /** the messages AIM holds for a user of a tenant */
    static JsonNode aim(String tenantId, String userId) throws Exception {
        return MAPPER.readTree(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(PLATFORM + "/api/aim/v2/user/message?tenantId="
                + tenantId + "&userId=" + userId)).build(), HttpResponse.BodyHandlers.ofString()).body()).path("response");
    }

    /**
     * Part one expects a published notice to reach admin in AIM and mark the news as noticed; part
     * two sends a notice message without a tenant and expects its retry counter to appear and
     * later vanish.
     */
    @Test
    void newsNoticeReachesItsUsersThroughAimAndARefusedOneIsRetriedThenDropped() throws Exception {
        String tenant = "newsnote" + RUN;
        pushNews(token(tenant, "admin"), "notice" + RUN);
        long newsId = jdbc.queryForObject("SELECT id FROM t_news_announcement WHERE tenant_id = ?", Long.class, tenant);
        // The third argument is 0 here and 1 in the all-users test; the map pairs user sid 1 with
        // admin.
        events.publishEvent(new SendNoticeEvent(this, new SendNoticeDTO(newsId, "third news", 0, null, null, null, Map.of(1L, "admin"), null, null)));
        // Waits up to about 10 seconds for AIM to hold any message for admin.
        for (int i = 0; i < 50 && aim(tenant, "admin").isEmpty(); i++) {
            Thread.sleep(200);
        }
        assertThat(aim(tenant, "admin").findValuesAsText("title")).containsExactly("third news");
        // already_notice_flag must be 1 once the notice has gone out.
        assertThat(jdbc.queryForObject("SELECT already_notice_flag FROM t_news_announcement WHERE id = ?", Integer.class, newsId)).isEqualTo(1);
        MQMessageDTO noTenant = new MQMessageDTO();
        noTenant.setMessageId("noTenant" + RUN);
        noTenant.setMessageType(MQMessageTypeEnum.NEWS_SEND_NOTICE.getCode());
        // retryMaxCount 1 keeps the retry phase short enough for the polling windows below.
        noTenant.setRetryMaxCount(1);
        // The body names user and title but no tenant, which is the case expected to fail delivery
        // and be retried.
        noTenant.setMessage("{\"userIdList\":[\"admin\"],\"message\":{\"title\":\"lost\"}}");
        sender.sendWorkCommonMsg(noTenant);
        // The key the test expects the retry logic to keep, built as retryCount, the message type
        // name and the message id joined by colons.
        String retryCount = "retryCount:NEWS_SEND_NOTICE:noTenant" + RUN;
        // Up to 50 times 100 ms, about 5 seconds, for the first failed attempt to create the
        // counter.
        for (int i = 0; i < 50 && !cache.hasKey(retryCount); i++) {
            Thread.sleep(100);
        }
        assertThat(cache.hasKey(retryCount)).isTrue();
        // Up to 100 times 200 ms, about 20 seconds, for the counter to be removed once retries are
        // exhausted, which is how the drop is observed.
        for (int i = 0; i < 100 && cache.hasKey(retryCount); i++) {
            Thread.sleep(200);
        }
        assertThat(cache.hasKey(retryCount)).isFalse();
    }

    /**
     * With the third argument 1 a notice is expected to reach every user who has signed in to the
     * tenant, u2 as well as admin.
     */
    @Test
    void newsForAllUsersReachesEachUserSignedInToTheTenant() throws Exception {
        String tenant = "newsall" + RUN;
        // Signing u2 in first makes u2 a user of the tenant before the notice goes out; the token
        // itself is not needed.
        token(tenant, "u2");
        AuthoredUser admin = new AuthoredUser();
        admin.setToken(token(tenant, "admin"));
        pushNews(admin.getToken(), "all" + RUN);
        long newsId = jdbc.queryForObject("SELECT id FROM t_news_announcement WHERE tenant_id = ?", Long.class, tenant);
        // The admin, with the token, is held in AppAuthContextHolder only for the publishEvent
        // call and cleared right after, so no later test inherits it.
        AppAuthContextHolder.getContext().setAuthoredUser(admin);
        events.publishEvent(new SendNoticeEvent(this, new SendNoticeDTO(newsId, "to all", 1, null, null, null, Map.of(1L, "admin"), null, null)));
        AppAuthContextHolder.clearContext();
        // Waits on u2, the user not named in the DTO's user map, since that delivery depends on
        // the all-users path.
        for (int i = 0; i < 50 && aim(tenant, "u2").isEmpty(); i++) {
            Thread.sleep(200);
        }
        assertThat(aim(tenant, "u2").findValuesAsText("title")).containsExactly("to all");
        assertThat(aim(tenant, "admin").findValuesAsText("title")).containsExactly("to all");
    }

    /**
     * A push-mode message app, dataGetType 1, is saved and listed; a pushed message then counts as
     * unread until readAllMessage clears it.
     */
    @Test
    void thirdMessagePushedThroughEaiIsReadByTheUser() throws Exception {
        String token = token("msgeai" + RUN, "admin");
        String appCode = "msg" + RUN;
        // appPrimaryId, appSource, validStatus and dataGetType are sent as the other message tests
        // send them.
        assertThat(ok(token, "/semc/third/message/saveApplication", Map.of("appPrimaryId", "1", "appCode", appCode, "appSource", 1,
                "validStatus", 1, "dataGetType", 1)).asBoolean()).isTrue();
        assertThat(ok(token, "/semc/third/message/queryMessageConfigPage", Map.of("pageNum", 1, "pageSize", 10)).path("list")
                .findValuesAsText("appCode")).containsExactly(appCode);
        // messageAllStaffRead 1 is expected to make the message visible to admin without naming
        // them.
        Map<String, Object> message = Map.of("messageId", "m1", "messageTitle", "hello", "messagePublishTime", "2026-01-02 10:00:00",
                "messageAllStaffRead", 1);
        JsonNode pushed = call(token, "/restful/eai/third.message.push", Map.of("std_data", Map.of("parameter",
                Map.of("app_code", appCode, "message_list", List.of(message)))));
        assertThat(pushed.toString()).contains("true");
        // Exactly one unread message for the signed-in admin after a single push.
        assertThat(ok(token, "/semc/third/message/queryUnreadCount", Map.of()).asInt()).isEqualTo(1);
        assertThat(ok(token, "/semc/third/message/queryMessageListPage", Map.of("pageNum", 1, "pageSize", 10)).path("list")
                .findValuesAsText("messageTitle")).containsExactly("hello");
        ok(token, "/semc/third/message/readAllMessage", Map.of());
        // After readAllMessage the unread count must drop to zero.
        assertThat(ok(token, "/semc/third/message/queryUnreadCount", Map.of()).asInt()).isZero();
    }

    /**
     * Saves a pull-mode message app, dataGetType 2 with pullPeriod 1, that reaches ERP uid u
     * through ESP, and expects the scheduled pull to fill the user's message list.
     */
    @Test
    void pullAppOfHybridCloudPullsTheMessagesThroughEsp() throws Exception {
        String tenant = "msgpull" + RUN;
        // erpKeeps registers message.list.query and message.list.create for the tenant and sends
        // ERP the one message h1 titled pulled.
        erpKeeps(tenant, "message.list.query", Map.of("message_list", List.of(Map.of("messageId", "h1", "messageTitle", "pulled",
                "messagePublishTime", "2026-01-02 10:00:00", "messageAllStaffRead", 1))));
        String token = token(tenant, "admin");
        // appAccessModel 0 with middleSystemName ERP and middleSystemUid u matches the product and
        // uid that erpKeeps gave ESP.
        assertThat(ok(token, "/semc/third/message/saveApplication", Map.of("appPrimaryId", "1", "appCode", "pull" + RUN, "appSource", 1, "validStatus", 1,
                "dataGetType", 2, "pullPeriod", 1, "appAccessModel", 0, "middleSystemName", "ERP", "middleSystemUid", "u")).asBoolean()).isTrue();
        String list = "/semc/third/message/queryMessageListPage";
        // The pull is scheduled, so the list is polled up to about 10 seconds until it is no
        // longer empty.
        for (int i = 0; i < 50 && ok(token, list, Map.of("pageNum", 1, "pageSize", 10)).path("list").isEmpty(); i++) {
            Thread.sleep(200);
        }
        assertThat(ok(token, list, Map.of("pageNum", 1, "pageSize", 10)).path("list").findValuesAsText("messageTitle")).containsExactly("pulled");
    }

    /**
     * Saves a mail mapping for a company, expects a second mapping for the same company to be
     * refused, then lists and deletes it by id.
     */
    @Test
    void mailCompanyMappingIsSavedListedAndDeleted() throws Exception {
        String token = token("mail" + RUN, "admin");
        String company = "company" + RUN;
        // The reply of a successful save is read as the new row's id, which the delete uses later.
        long id = ok(token, "/semc/message/email/saveOrUpdate", Map.of("companyName", company, "emailSuffix", "@" + RUN + ".test",
                "corpId", "corp", "corpSecret", "secret")).asLong();
        // Same company name with another suffix is expected to give a null response, so one
        // company keeps one mapping.
        assertThat(call(token, "/semc/message/email/saveOrUpdate", Map.of("companyName", company, "emailSuffix", "@other" + RUN + ".test",
                "corpId", "corp", "corpSecret", "secret")).path("response").isNull()).isTrue();
        assertThat(ok(token, "/semc/message/email/listMailMessageConfig", Map.of("companyName", company)).findValuesAsText("companyName"))
                .containsExactly(company);
        ok(token, "/semc/message/email/delete", Map.of("ids", List.of(id)));
        // After deleting by the id list, the same company filter must list nothing.
        assertThat(ok(token, "/semc/message/email/listMailMessageConfig", Map.of("companyName", company))).isEmpty();
    }

    /**
     * A to-do pushed through EAI is stored for its owner; a later EAI notice on it publishes an
     * MQTT message to the user and removes the to-do.
     */
    @Test
    void thirdTodosPushedAndClosedThroughEai() throws Exception {
        String tenant = "todopush" + RUN;
        String appCode = "todo" + RUN;
        // A push-mode config, data_get_type 1, is seeded directly so the push finds an active app
        // for the tenant.
        jdbc.update("INSERT INTO t_third_todo_config (app_code, app_source, data_get_type, valid_status, tenant_id) VALUES (?, 1, 1, 1, ?)", appCode, tenant);
        String token = token(tenant, "admin");
        JsonNode pushed = call(token, "/restful/eai/third.todo.push", Map.of("std_data", Map.of("parameter", Map.of("app_code", appCode,
                "app_id_code", appCode, "to_do_list", List.of(Map.of("to_do_id", "t1", "to_do_owner", "admin", "to_do_data", "{}")),
                "display_field_list", List.of(Map.of("display_name", "title", "display_order", 1, "binding_data_key", "title"))))));
        assertThat(pushed.toString()).contains("true");
        // The pushed to-do is stored under app_id equal to the app code, with to_do_owner as
        // to_do_user.
        assertThat(jdbc.queryForList("SELECT to_do_user FROM semc_todo WHERE app_id = ? AND to_do_id = 't1'", String.class, appCode)).containsExactly("admin");
        // Collects MQTT payloads from the callback thread so the test thread can wait on them with
        // a timeout.
        BlockingQueue<String> notices = new LinkedBlockingQueue<>();
        // The client id includes RUN so parallel or repeated runs do not replace each other's
        // broker session.
        MqttClient mqtt = new MqttClient("tcp://localhost:1883", "todopush" + RUN, new MemoryPersistence());
        mqtt.connect();
        // Subscribes with QoS 2 before the notice call, so a message published during the call
        // cannot be missed.
        mqtt.subscribe("semc/athena/SEMC_TODO_USER", 2, (topic, received) -> notices.add(new String(received.getPayload())));
        call(token, "/restful/eai/third.todo.notice", Map.of("std_data", Map.of("parameter", Map.of("biz_id", "t1", "app_id", appCode, "app_name", appCode))));
        // Waits up to 10 seconds; poll returns null on timeout and the contains assertion then
        // fails.
        assertThat(notices.poll(10, TimeUnit.SECONDS)).contains("\"userId\":\"admin\"", appCode);
        mqtt.disconnect();
        // After the notice the app's to-dos are expected to be gone and one sync record with
        // status 0 to remain.
        assertThat(jdbc.queryForList("SELECT id FROM semc_todo WHERE app_id = ?", Long.class, appCode)).isEmpty();
        assertThat(jdbc.queryForList("SELECT sync_status FROM t_sync_to_do_record WHERE app_id = ?", Integer.class, appCode)).containsExactly(0);
    }

    /**
     * Saves a pull config whose domain is the local PEERS port and expects the scheduled pull to
     * store only to-dos that have an owner.
     */
    @Test
    void savedPullConfigSchedulesAPullThatStoresTheAppTodos() throws Exception {
        String tenant = "todopull" + RUN;
        String appCode = "pull" + RUN;
        TODOS.put(tenant, List.of(Map.of("to_do_id", "p1", "to_do_owner", "admin", "account_id", "a1", "to_do_data", "{}"),
                Map.of("to_do_id", "p2", "to_do_owner", "", "account_id", "a1")));
        AuthoredUser admin = new AuthoredUser();
        admin.setTenantId(tenant);
        AppAuthContextHolder.getContext().setAuthoredUser(admin);
        // appAccessModel 1 with a domain, unlike the hybrid test, which gives a middle system and
        // no domain.
        todoConfigs.saveThirdToDo(ThirdTodoConfig.builder().appPrimaryId("1").appCode(appCode).appSource(1).dataGetType(2).pullPeriod(1)
                .appAccessModel(1).domain("http://localhost:" + PEERS.getAddress().getPort()).validStatus(1).build());
        AppAuthContextHolder.clearContext();
        String stored = "SELECT to_do_user FROM semc_todo WHERE app_id = ?";
        // Polls up to about 10 seconds for the first stored row, then checks that exactly one
        // owner came through.
        for (int i = 0; i < 50 && jdbc.queryForList(stored, String.class, appCode).isEmpty(); i++) {
            Thread.sleep(200);
        }
        assertThat(jdbc.queryForList(stored, String.class, appCode)).containsExactly("admin");
    }

    /** the to-do list of a label (TodoListService.pageQueryTodo) has no HTTP path in 001: the test calls the service */
    @Test
    void todoListOfAHybridCloudLabelComesThroughEsp() throws Exception {
        String tenant = "todolbl" + RUN;
        erpKeeps(tenant, "todo.list.get", Map.of("to_do_list", List.of(Map.of("to_do_id", "l1", "to_do_data", "{}")), "display_field_list", FIELDS));
        // A preset label with data_category 1 and data_model 0 that points at ERP uid u, the same
        // pair erpKeeps gave ESP.
        jdbc.update("INSERT INTO t_label_system_data (name, data_category, data_model, middle_system_name, middle_system_uid, valid_status, tenant_id) "
                + "VALUES ('todo', 1, 0, 'ERP', 'u', 1, ?)", tenant);
        LabelSystemPreReq req = new LabelSystemPreReq();
        req.setId(jdbc.queryForObject("SELECT id FROM t_label_system_data WHERE tenant_id = ?", Long.class, tenant));
        req.setPageNum(1);
        req.setPageSize(10);
        // pageQueryTodo reads tenant, user and token from the context, so all three are set before
        // the call.
        AuthoredUser admin = new AuthoredUser();
        admin.setTenantId(tenant);
        admin.setUserId("admin");
        admin.setToken(token(tenant, "admin"));
        AppAuthContextHolder.getContext().setAuthoredUser(admin);
        // The finally clears the context even when the assertion fails, so no later test inherits
        // this user.
        try {
            assertThat(todoLists.pageQueryTodo(req).getTodoList()).extracting(TodoList::getToDoId).containsExactly("l1");
        } finally {
            AppAuthContextHolder.clearContext();
        }
    }

    /**
     * Same pull config as the local pull test, but through ESP: appAccessModel 0 with middle
     * system ERP uid u and no domain.
     */
    @Test
    void pullConfigOfHybridCloudPullsTheTodosThroughEsp() throws Exception {
        String tenant = "todohyb" + RUN;
        String appCode = "hybrid" + RUN;
        // erpKeeps derives to.do.list.create from to.do.list.query and registers both for the
        // tenant.
        erpKeeps(tenant, "to.do.list.query", Map.of("to_do_list", List.of(Map.of("to_do_id", "h1", "to_do_owner", "admin", "account_id", "a1")),
                "display_field_list", FIELDS));
        AuthoredUser admin = new AuthoredUser();
        admin.setTenantId(tenant);
        AppAuthContextHolder.getContext().setAuthoredUser(admin);
        todoConfigs.saveThirdToDo(ThirdTodoConfig.builder().appPrimaryId("1").appCode(appCode).appSource(1).dataGetType(2).pullPeriod(1)
                .appAccessModel(0).middleSystemName("ERP").middleSystemUid("u").validStatus(1).build());
        AppAuthContextHolder.clearContext();
        String stored = "SELECT to_do_user FROM semc_todo WHERE app_id = ?";
        for (int i = 0; i < 50 && jdbc.queryForList(stored, String.class, appCode).isEmpty(); i++) {
            Thread.sleep(200);
        }
        assertThat(jdbc.queryForList(stored, String.class, appCode)).containsExactly("admin");
    }

    /**
     * Two job pushes show that syncType 2 removes the listed jobs; a bench import with one unknown
     * job then records a fail file, and the export lists the bench built from the valid row.
     */
    @Test
    void thirdJobsPushedThroughEaiReplaceTheAppJobs() throws Exception {
        String tenant = "jobpush" + RUN;
        String appId = "jobs" + RUN;
        // A push-mode job config is seeded so the EAI push finds the app under its code.
        jdbc.update("INSERT INTO t_third_job_config (app_code, app_source, data_get_type, valid_status, tenant_id) VALUES (?, 1, 1, 1, ?)", appId, tenant);
        String token = token(tenant, "admin");
        // syncType 1 with syncModel 1 stores jobs A and B.
        JsonNode pushed = call(token, "/restful/eai/third.job.push", Map.of("std_data", Map.of("parameter", Map.of("appId", appId, "syncType", 1,
                "syncModel", 1, "jobList", List.of(Map.of("jobCode", "A"), Map.of("jobCode", "B"))))));
        assertThat(pushed.toString()).contains("true");
        // syncType 2 listing only A leaves B, as the next assertion expects.
        call(token, "/restful/eai/third.job.push", Map.of("std_data", Map.of("parameter", Map.of("appId", appId, "syncType", 2,
                "jobList", List.of(Map.of("jobCode", "A"))))));
        assertThat(jdbc.queryForList("SELECT job_code FROM t_sync_job_info WHERE app_id = ?", String.class, appId)).containsExactly("B");
        // Orders, data_category 2, is the only job the bench rows can name; NoSuchJob matches
        // nothing.
        jdbc.update("INSERT INTO t_label_system_custom (name_zh, data_category, valid_status, tenant_id) VALUES ('Orders', 2, 1, ?)", tenant);
        // The head names are passed as Unicode escapes, exactly as the import expects them.
        String fileId = uploadExcel("bench.xlsx", new String[] {"\u5de5\u4f5c\u53f0\u540d\u79f0", "\u6cf3\u9053\u540d\u79f0", "\u4f5c\u4e1a\u540d\u79f0"},
                new String[] {"Sales", "Daily", "Orders"}, new String[] {"Sales", "Daily", "NoSuchJob"});
        JsonNode imported = ok(token, "/semc/job/bench/importReport", Map.of("fileId", fileId));
        // One valid and one unknown row give resultCode 2002, while the all-valid import of the
        // next test gives 2001.
        assertThat(imported.path("resultCode").asText()).isEqualTo("2002");
        // The import record lists the fail file id returned by the import, and nothing else for
        // this tenant.
        assertThat(ok(token, "/semc/job/bench/queryImportRecord", Map.of("pageNum", 1, "pageSize", 10)).path("list").findValuesAsText("fileId"))
                .containsExactly(imported.path("failFileId").asText());
        // The export is fetched raw with the token header, since its body is an xlsx workbook, not
        // JSON.
        HttpResponse<byte[]> export = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/semc/job/bench/exportReport"))
                .header("token", token).build(), HttpResponse.BodyHandlers.ofByteArray());
        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(export.body()))) {
            // Row index 2 is the first data row after the title and head rows, the layout
            // uploadExcel also writes.
            Row row = workbook.getSheetAt(0).getRow(2);
            assertThat(List.of(row.getCell(0).getStringCellValue(), row.getCell(1).getStringCellValue(), row.getCell(2).getStringCellValue()))
                    .containsExactly("Sales", "Daily", "Orders");
        }
    }

    /**
     * Three rows over benches Sales and Buying expect benches numbered by first appearance and
     * Sales' two jobs kept in row order.
     */
    @Test
    void importedBenchesAndJobsKeepTheirSheetOrder() throws Exception {
        String tenant = "benchimp" + RUN;
        // Both Orders and Stock exist, so all three rows are valid and the import is expected to
        // give 2001.
        jdbc.update("INSERT INTO t_label_system_custom (name_zh, data_category, valid_status, tenant_id) VALUES ('Orders', 2, 1, ?), ('Stock', 2, 1, ?)", tenant, tenant);
        String fileId = uploadExcel("bench.xlsx", new String[] {"\u5de5\u4f5c\u53f0\u540d\u79f0", "\u6cf3\u9053\u540d\u79f0", "\u4f5c\u4e1a\u540d\u79f0"},
                new String[] {"Sales", "Daily", "Orders"}, new String[] {"Sales", "Daily", "Stock"}, new String[] {"Buying", "Daily", "Orders"});
        assertThat(ok(token(tenant, "admin"), "/semc/job/bench/importReport", Map.of("fileId", fileId)).path("resultCode").asText()).isEqualTo("2001");
        // Top-level benches, parent_id 0, must get label_index 0 for Sales and 1 for Buying, in
        // the order they first appear.
        assertThat(jdbc.queryForList("SELECT CONCAT(name, ':', label_index) FROM t_job_bench WHERE tenant_id = ? AND parent_id = 0 ORDER BY id", String.class, tenant))
                .containsExactly("Sales:0", "Buying:1");
        // Jobs are joined to their lane and the lane to its bench, so Orders then Stock under
        // Sales must read label_index 0 and 1.
        assertThat(jdbc.queryForList("SELECT c.label_index FROM t_job_bench_custom c JOIN t_job_bench l ON l.id = c.bench_id JOIN t_job_bench b ON b.id = l.parent_id "
                + "WHERE b.tenant_id = ? AND b.name = 'Sales' ORDER BY c.id", Integer.class, tenant)).containsExactly(0, 1);
    }

    /**
     * Creates a top folder and a report in it, lists both, then turns report availability off and
     * expects false back.
     */
    @Test
    void reportCatalogueFolderReportAndAvailability() throws Exception {
        String token = token("rptcat" + RUN, "admin");
        assertThat(call(token, "/semc/fineReport/addOrModFolder", Map.of("name", "folder" + RUN, "level", 1)).path("status").asInt()).isEqualTo(200);
        JsonNode folders = ok(token, "/semc/fineReport/qryFolder", null);
        assertThat(folders.findValuesAsText("name")).containsExactly("folder" + RUN);
        // The folder list holds only this tenant's one folder, so its first entry gives the folder
        // id.
        long folderId = folders.path(0).path("id").asLong();
        assertThat(call(token, "/semc/fineReport/addOrModFineReport", Map.of("name", "report" + RUN, "url", "http://reports/" + RUN,
                "folderId", folderId, "reportOrder", 1)).path("status").asInt()).isEqualTo(200);
        assertThat(ok(token, "/semc/fineReport/qryFineReport/" + folderId, null).findValuesAsText("name")).containsExactly("report" + RUN);
        // The availability value travels in the path; the empty body only makes this a POST.
        call(token, "/semc/fineReport/changeFineReportAvailability/false", Map.of());
        // asBoolean(true) means a missing value would read as true, so only a real false passes.
        assertThat(ok(token, "/semc/fineReport/qryFineReportAvailability", null).asBoolean(true)).isFalse();
    }

    /** an Excel file as the import screens take it (title row, head row, data rows), stored in DMC; its file id */
    static String uploadExcel(String fileName, String[] heads, String[]... rows) throws Exception {
        ByteArrayOutputStream excel = new ByteArrayOutputStream();
        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            Sheet sheet = workbook.createSheet();
            sheet.createRow(0).createCell(0).setCellValue(fileName);
            // r starts at -1 so the first pass writes the heads into row 1 and each data row r
            // goes to row r plus 2.
            for (int r = -1; r < rows.length; r++) {
                Row row = sheet.createRow(r + 2);
                String[] values = r < 0 ? heads : rows[r];
                for (int i = 0; i < values.length; i++) {
                    row.createCell(i).setCellValue(values[i]);
                }
            }
            // The workbook is written before the try block closes it, and only then are the bytes
            // uploaded.
            workbook.write(excel);
        }
        FileInfo info = new FileInfo();
        info.setFileName(fileName);
        info.setExtension("xlsx");
        // Uploads through DMCBuilder to PLATFORM with xlsx as the extension and returns the stored
        // file id the import endpoints take.
        return DMCBuilder.create().build(PLATFORM, "entrance", "pw", "semc").upload(excel.toByteArray(), info).getId();
    }

    /**
     * A grant row naming an unknown user is expected to fail, giving resultCode 2003, a fail count
     * of 1 and a fail file recorded for the tenant.
     */
    @Test
    void labelImportReportsRowsItCannotGrantInAFailFile() throws Exception {
        String tenant = "lblfail" + RUN;
        String token = token(tenant, "admin");
        // The user id nobody plus RUN is never signed in, so no user or role matches it.
        String fileId = uploadExcel("labels.xlsx", new String[] {"\u89d2\u8272ID/\u7528\u6237ID", "\u7ec4\u4ef6\u540d\u79f0", "\u7ec4\u4ef6\u6765\u6e90"},
                new String[] {"nobody" + RUN, "todo", "\u9884\u8bbe"});
        JsonNode result = ok(token, "/semc/import/importLabel", Map.of("fileId", fileId, "fileName", "labels.xlsx"));
        assertThat(result.path("resultCode").asText()).isEqualTo("2003");
        assertThat(result.path("failCount").asInt()).isEqualTo(1);
        assertThat(result.path("failFileId").asText()).isNotBlank();
        // The recorded import must point at the same fail file the endpoint returned.
        assertThat(jdbc.queryForList("SELECT fail_file_id FROM semc_import_record WHERE tenant_id = ?", String.class, tenant))
                .containsExactly(result.path("failFileId").asText());
    }

    /**
     * Folders A and B exist with orders 1 and 2; the import is expected to give the new folder S
     * order 1 and the new folder C order 3, after A and B.
     */
    @Test
    void reportImportFilesNewFoldersAfterTheirSiblings() throws Exception {
        String tenant = "rptfold" + RUN;
        String token = token(tenant, "admin");
        for (String name : List.of("A" + RUN, "B" + RUN)) {
            assertThat(call(token, "/semc/fineReport/addOrModFolder", Map.of("name", name, "level", 1)).path("status").asInt()).isEqualTo(200);
        }
        // the report template has one head row: the title row stands for it
        String fileId = uploadExcel("reports.xlsx", new String[] {"r1" + RUN, "", "http://reports/r1" + RUN, "1", "A" + RUN, "S" + RUN},
                new String[] {"r2" + RUN, "", "http://reports/r2" + RUN, "1", "C" + RUN});
        // The import takes fileName and fileId in the query string and returns its result under
        // response.
        JsonNode imported = call(token, "/semc/importReport/importExcel?fileName=reports.xlsx&fileId=" + fileId, null).path("response");
        // as() prints the whole result when the code is not 2001, which shows which row failed.
        assertThat(imported.path("resultCode").asText()).as(imported.toString()).isEqualTo("2001");
        // By insertion order: A 1 and B 2 from the setup, then S 1 and C 3 from the import.
        assertThat(jdbc.queryForList("SELECT CONCAT(name, ':', folder_order) FROM semc_folder WHERE tenant_id = ? ORDER BY id", String.class, tenant))
                .containsExactly("A" + RUN + ":1", "B" + RUN + ":2", "S" + RUN + ":1", "C" + RUN + ":3");
    }

    /**
     * On a tenant with no folders the import creates F with order 1; report r0 keeps its given
     * order 7 and r1, with an empty order, gets 8.
     */
    @Test
    void firstReportImportOfATenantCreatesItsFolderAndKeepsTheGivenOrder() throws Exception {
        String tenant = "rptfirst" + RUN;
        // the report template has one head row: the title row stands for it
        String fileId = uploadExcel("reports.xlsx", new String[] {"r0" + RUN, "", "http://reports/r0" + RUN, "7", "F" + RUN},
                new String[] {"r1" + RUN, "", "http://reports/r1" + RUN, "", "F" + RUN});
        JsonNode imported = call(token(tenant, "admin"), "/semc/importReport/importExcel?fileName=reports.xlsx&fileId=" + fileId, null).path("response");
        assertThat(imported.path("resultCode").asText()).as(imported.toString()).isEqualTo("2001");
        assertThat(jdbc.queryForList("SELECT CONCAT(name, ':', folder_order) FROM semc_folder WHERE tenant_id = ?", String.class, tenant)).containsExactly("F" + RUN + ":1");
        // r1's order comes out as 8, one above the 7 of the report imported before it in the same
        // folder.
        assertThat(jdbc.queryForList("SELECT CONCAT(name, ':', report_order) FROM semc_fine_report WHERE tenant_id = ? ORDER BY id", String.class, tenant))
                .containsExactly("r0" + RUN + ":7", "r1" + RUN + ":8");
    }

    /**
     * Two preset mobile components of the tenant and one of another tenant; queries must return
     * only the tenant's, optionally filtered by dataCategory.
     */
    @Test
    void mobilePresetComponentsOfTheTenant() throws Exception {
        String tenant = "mobile" + RUN;
        jdbc.update("INSERT INTO t_mobile_label_system_pre (name, data_category, valid_status, tenant_id) VALUES ('todo', 1, 1, ?), ('news', 2, 1, ?), ('todo', 1, 1, 'other')",
                tenant, tenant);
        String token = token(tenant, "admin");
        assertThat(ok(token, "/semc/mobile/preset/component/queryAll", Map.of()).findValuesAsText("name")).containsExactly("todo", "news");
        assertThat(ok(token, "/semc/mobile/preset/component/queryAll", Map.of("dataCategory", 2)).findValuesAsText("name")).containsExactly("news");
        JsonNode page = call(token, "/semc/mobile/preset/component/pageQuery", Map.of("pageNum", 1, "pageSize", 1));
        // pageSize 1 still reports totalRecords 2, the count over all pages.
        assertThat(page.toString()).contains("\"totalRecords\":2");
    }

    /** ania's knowledge assistant (asaka) as the ASA deployer stores it in ania's MongoDB, in both versions, with two 2.0 scenes */
    static void deployKnowledgeScenes(String... codes) {
        // Try-with-resources closes the client even if an insert fails.
        try (MongoClient client = MongoClients.create("mongodb://localhost:27017")) {
            MongoDatabase db = client.getDatabase("ania");
            for (String version : List.of("1.0", "2.0")) {
                Document assistant = new Document("assistantCode", "asaka").append("version", version).append("name", "knowledge").append("assistantType", 1);
                db.getCollection("assistant").replaceOne(new Document("assistantCode", "asaka").append("version", version), assistant, new ReplaceOptions().upsert(true));
            }
            for (String code : codes) {
                // Each scene belongs to asaka at version 2.0 and has a public knowledge base.
                db.getCollection("assistantScene").insertOne(new Document("assistantCode", "asaka").append("code", code).append("name", "scene " + code)
                        .append("version", "2.0").append("knowledgeBase", new Document("type", "public")));
            }
        }
    }

    /**
     * Both new scenes are offered; after k1 is bound to app1 only k2 is still offered, the
     * tenant's binding list shows k1, and another tenant sees no bindings.
     */
    @Test
    void knowledgeAssistantIsBoundToAnAppOfTheTenant() throws Exception {
        String tenant = "kbapp" + RUN;
        String k1 = "k1" + RUN;
        String k2 = "k2" + RUN;
        deployKnowledgeScenes(k1, k2);
        String token = token(tenant, "admin");
        assertThat(ok(token, "/semc/api/knowledge/application/knowledgeList", Map.of()).findValuesAsText("knowledgeId")).contains(k1, k2);
        // The body is a JSON array, one binding per entry; isEnable 0 is sent as given.
        call(token, "/semc/api/knowledge/application/batchInsert", List.of(Map.of("knowledgeId", k1, "applicationId", "app1",
                "appPrimaryId", "1", "applicationType", 1, "applicationSource", 1, "isEnable", 0)));
        // contains and doesNotContain are used because scenes from earlier runs stay in MongoDB
        // and are also offered.
        assertThat(ok(token, "/semc/api/knowledge/application/knowledgeList", Map.of()).findValuesAsText("knowledgeId")).contains(k2).doesNotContain(k1);
        JsonNode page = call(token, "/semc/api/knowledge/application/list", Map.of("pageNum", 1, "pageSize", 10));
        assertThat(page.findValuesAsText("knowledgeId")).containsExactly(k1);
        // A different tenant, the same id with x appended, must see no bindings at all.
        assertThat(call(token(tenant + "x", "admin"), "/semc/api/knowledge/application/list", Map.of("pageNum", 1, "pageSize", 10))
                .findValuesAsText("knowledgeId")).isEmpty();
    }

    /**
     * An app registered in IAM is offered only while the tenant holds an unexpired purchase of it,
     * and never to another tenant.
     */
    @Test
    void iamAppIsOfferedOnlyWhilePurchased() throws Exception {
        String tenant = "iamapp" + RUN;
        String token = token(tenant, "admin");
        String app = "bs" + RUN;
        // The register reply carries the new app's sid, which must be positive.
        assertThat(ok(token, "/tenant/thirdSsoInfo/register", Map.of("id", app, "name", app, "description", "bs app")).path("sid").asLong()).isPositive();
        String list = "/semc/api/knowledge/application/applicationList";
        assertThat(ok(token, list, Map.of()).findValuesAsText("applicationId")).doesNotContain(app);
        // An authorization whose expiry has already passed must not make the app appear.
        purchase(tenant, app, "2020-01-01 00:00:00");
        assertThat(ok(token, list, Map.of()).findValuesAsText("applicationId")).doesNotContain(app);
        // A far-future expiry must make it appear.
        purchase(tenant, app, "2099-01-01 00:00:00");
        assertThat(ok(token, list, Map.of()).findValuesAsText("applicationId")).contains(app);
        assertThat(ok(token(tenant + "x", "admin"), list, Map.of()).findValuesAsText("applicationId")).doesNotContain(app);
    }

    /** A preinstalled app of automatic binding that IAM could not register at the tenant's first visit is registered at the next one. */
    @Test
    void preinstalledAppIsRegisteredAtTheVisitAfterAFailedRegistration() throws Exception {
        String tenant = "preapp" + RUN;
        String token = token(tenant, "admin");
        // The preinstalled definition uses user_bind_flag 1 and a callBackUrl in its JSON config;
        // it is deleted in the finally block so later tests do not pick it up.
        jdbc.update("INSERT INTO preinstalled_application (application_code, application_name, application_type, user_bind_flag, protocol_type, application_config) "
                + "VALUES (?, ?, '1', 1, 1, '{\"callBackUrl\":\"http://localhost/pre\"}')", "pre" + RUN, "pre " + RUN);
        String iam = env.getIamUri();
        try {
            env.setIamUri("http://localhost:1");
            ok(token, "/semc/api/knowledge/application/applicationList", Map.of());
            env.setIamUri(iam);
            ok(token, "/semc/api/knowledge/application/applicationList", Map.of());
            // singleElement fails on zero or several instances, so exactly one registered instance
            // must exist.
            assertThat(jdbc.queryForList("SELECT i.app_sid FROM preinstalled_application_instance i JOIN preinstalled_application a "
                    + "ON a.id = i.preinstalled_application_id WHERE i.tenant_id = ? AND a.application_code = ?", Long.class, tenant, "pre" + RUN))
                    .singleElement().isNotNull();
        } finally {
            // Restores the URI even if the assertion fails, since env is a shared bean and later
            // tests call IAM through it.
            env.setIamUri(iam);
            jdbc.update("DELETE FROM preinstalled_application WHERE application_code = ?", "pre" + RUN);
        }
    }

    /**
     * Posts an authorization for the tenant and goods with the given expiry; the reply is ignored.
     */
    static void purchase(String tenantId, String goodsCode, String expiredTime) throws Exception {
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(PLATFORM + "/api/cac/v4/authorizations/tenants/" + tenantId + "/goods/" + goodsCode))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(MAPPER.writeValueAsString(
                        Map.of("expiredTime", expiredTime)))).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * An app registered by tenant A is invisible to B; an app B saves with userBindFlag 1 gets an
     * appSid that is stored as B's only row.
     */
    @Test
    void thirdSsoAppIsRegisteredForItsTenantOnly() throws Exception {
        String tokenA = token("ssoa" + RUN, "admin");
        String tokenB = token("ssob" + RUN, "admin");
        JsonNode app = registerThirdApp(tokenA, "sso" + RUN);
        assertThat(app.path("appId").asText()).isNotBlank();
        assertThat(ok(tokenB, "/tenant/thirdSsoInfo/listByTenantId", null).findValuesAsText("appCode")).doesNotContain("sso" + RUN);
        JsonNode bound = call(tokenB, "/tenant/thirdSsoInfo/saveThirdInfo", Map.of("appCode", "bound" + RUN, "appName", "bound " + RUN,
                "userBindFlag", 1, "validStatus", 1, "protocolType", 1, "callBackUrl", "http://localhost/bound"));
        // The appSid is read from the save reply; as() shows the whole reply when it is not
        // positive.
        long sid = bound.path("response").path("appSid").asLong();
        assertThat(sid).as(bound.toString()).isPositive();
        // containsExactly also proves B has no other row, so A's app was not stored under B.
        assertThat(jdbc.queryForList("SELECT app_sid FROM t_third_sso_info WHERE tenant_id = ?", Long.class, "ssob" + RUN)).containsExactly(sid);
    }

    /** SAML and auth-code sign-in through IAM: a callback pair is added once; an SSO page's one-time code signs its user in once. */
    @Test
    void samlCallbackIsAddedOnceAndAnAuthCodeSignsInOnce() throws Exception {
        String token = token("saml" + RUN, "admin");
        // Success and fail callback URLs go in the query; the success one includes RUN so each run
        // adds a new pair.
        String check = "/tenant/saml/saml-check?successCallbackUrl=http://localhost/ok" + RUN + "&failCallbackUrl=http://localhost/fail";
        assertThat(call(token, check, null).toString()).contains("\"added\":true");
        assertThat(call(token, check, null).toString()).contains("\"exist\":true");
        // The code is requested from IAM with the admin token in the digi-middleware-auth-user
        // header.
        String code = MAPPER.readTree(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(PLATFORM + "/api/iam/v2/identity/oauth/code"))
                .header("digi-middleware-auth-user", token).POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString()).body())
                .path("code").asText();
        assertThat(call(token, "/tenant/saml/authCode-login?authCode=" + code, null).findValuesAsText("userId")).contains("admin");
        // Reusing the same code must yield no userId.
        assertThat(call(token, "/tenant/saml/authCode-login?authCode=" + code, null).findValuesAsText("userId")).isEmpty();
    }

    /**
     * Two events in one request are expected to return 2 and to be stored in the order sent.
     */
    @Test
    void usageEventsAreRecorded() throws Exception {
        String tenant = "usage" + RUN;
        String token = token(tenant, "admin");
        // ts is a string of epoch milliseconds, and common.source applies to every event in the
        // batch.
        assertThat(ok(token, "/semc/event/saveTracking", Map.of("common", Map.of("source", 1), "ts", "1700000000000",
                "events", List.of(Map.of("eventCode", "menuClick"), Map.of("eventCode", "loginOutConfirmClick")))).asInt()).isEqualTo(2);
        assertThat(jdbc.queryForList("SELECT event_id FROM t_event_tracking WHERE tenant_id = ? ORDER BY id", String.class, tenant))
                .containsExactly("menuClick", "loginOutConfirmClick");
    }

    /**
     * The env endpoint must show the configured IAM URI and must not include appToken.
     */
    @Test
    void envShowsSettingsWithoutSecrets() throws Exception {
        JsonNode env = call(token("envshow" + RUN, "admin"), "/api/env", null);
        assertThat(env.path("iamUri").asText()).isEqualTo("http://localhost:9999");
        assertThat(env.has("appToken")).isFalse();
    }

    /** A label is granted to the signed-in admin and to the tenant's superadmin role, both as IAM lists them (user/list, role/list). */
    @Test
    void labelImportGrantsIamUsersAndRoles() throws Exception {
        String tenant = "lblgrant" + RUN;
        String token = token(tenant, "admin");
        // The label name includes RUN so the import matches only this tenant's custom label.
        jdbc.update("INSERT INTO t_label_system_custom (name_zh, data_category, valid_status, tenant_id) VALUES (?, 2, 1, ?)", "Orders" + RUN, tenant);
        String fileId = uploadExcel("labels.xlsx", new String[] {"\u89d2\u8272ID/\u7528\u6237ID", "\u7ec4\u4ef6\u540d\u79f0", "\u7ec4\u4ef6\u6765\u6e90"},
                new String[] {"admin", "Orders" + RUN, "\u81ea\u5b9a\u4e49"}, new String[] {"superadmin", "Orders" + RUN, "\u81ea\u5b9a\u4e49"});
        JsonNode result = ok(token, "/semc/import/importLabel", Map.of("fileId", fileId, "fileName", "labels.xlsx"));
        assertThat(result.path("failCount").asInt()).as(result.toString()).isZero();
        // auth_id > 0 is rendered by CONCAT as 1, so both grants need a positive id; admin gets
        // auth_type 3 and superadmin 2.
        assertThat(jdbc.queryForList("SELECT CONCAT(auth_name, ':', auth_type, ':', auth_id > 0) FROM t_label_system_auth WHERE tenant_id = ? ORDER BY id",
                String.class, tenant)).containsExactly("admin:3:1", "superadmin:2:1");
    }
}

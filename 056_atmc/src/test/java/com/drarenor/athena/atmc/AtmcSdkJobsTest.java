/*
 * Integration tests that boot the atmc Spring application beside a separately launched
 * knowledgegraph jar, then call the SDKs' static APIs from inside that running program. The
 * context and the jar are shared static state, created once before all tests and torn down after
 * them. Tests get tokens from the login service on localhost port 9999 and put them in
 * AppAuthContextHolder's context before SDK calls that read it. Every test suffixes its ids with a
 * random run string so data left by earlier runs never matches.
 */
package com.drarenor.athena.atmc;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.appcore.auth.AppAuthContext;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.eoc.sdk.meta.dto.EocResultDTO;
import com.drarenor.athena.eoc.sdk.util.MessageSourceUtil;
import com.drarenor.athena.knowledgegraph.KnowledgeGraphJar;
import com.drarenor.athena.manager.eoc.sdk.EocCommonApi;
import com.drarenor.athena.manager.eoc.sdk.EocEmpInfoApi;
import com.drarenor.athena.manager.eoc.sdk.meta.dto.response.EocEmployeeDTO;
import com.drarenor.athena.manager.eoc.sdk.meta.dto.response.ProxyUserDTO;
import com.drarenor.athena.manager.knowledgegraph.sdk.KnowledgegraphTaskApi;
import com.drarenor.athena.manager.knowledgegraph.sdk.meta.dto.response.TmAppDTO;
import com.mongodb.client.MongoClients;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.i18n.LocaleContextHolder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The EOC SDK parts (077, 078) inside atmc as started, against the platform stand-in on port 9999; the test bundle
 * `i18n/eoc-sdk-messages` stands for the SDK's own, which no part holds. The knowledge-graph SDK (101) calls the
 * knowledgegraph program (019, its built jar) started beside it.
 */
class AtmcSdkJobsTest {

    /**
     * One client is reused by every login and send call.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static ConfigurableApplicationContext context;
    private static KnowledgeGraphJar kg;

    @BeforeAll
    static void start() throws Exception {
        // The jar is started first because the application's knowledge-graph address needs its
        // base.
        kg = new KnowledgeGraphJar("knowledgegraph-sdk.log");
        // A free port keeps the application's own server from clashing, and
        // themeMap.knowledgeGraphUri points the knowledgegraph SDK at the jar just started.
        context = SpringApplication.run(TmcApplication.class, "--server.port=" + KnowledgeGraphJar.freePort(),
                "--themeMap.knowledgeGraphUri=" + kg.base);
    }

    @AfterAll
    static void stop() {
        context.close();
        kg.stop();
    }

    /** The app of a task code, as knowledgegraph relates them; the same code asked as another type has none. */
    @Test
    void knowledgegraphSdkApplicationRelation() throws Exception {
        // The first 8 characters of a random UUID, such as "3f2a9c1b", turning "task" into
        // "task3f2a9c1b".
        String run = UUID.randomUUID().toString().substring(0, 8);
        // Writes the relation straight into MongoDB, where the test expects the knowledgegraph
        // program to find it for the lookup below.
        MongoClients.create("mongodb://localhost:27017").getDatabase("knowledgegraphSystem").getCollection("applicationRelation").insertOne(new Document(
                Map.of("code", "task" + run, "type", "task", "appCode", "app" + run, "appName", "采购", "version", "2.0", "tenantId", "SYSTEM")));
        AuthoredUser user = new AuthoredUser();
        user.setToken(login("kg" + run));
        AppAuthContext auth = new AppAuthContext();
        auth.setAuthoredUser(user);
        // The SDK call takes its user token from this context, so it must be set before the calls
        // and cleared after them.
        AppAuthContextHolder.setContext(auth);
        List<TmAppDTO> apps = KnowledgegraphTaskApi.getApplicationRelation("task", List.of("task" + run)).getResponse();
        // The stored row has type "task", so asking the same code as "activity" should return an
        // empty list.
        List<TmAppDTO> none = KnowledgegraphTaskApi.getApplicationRelation("activity", List.of("task" + run)).getResponse();
        AppAuthContextHolder.clearContext();
        assertEquals(List.of("task" + run, "app" + run, "采购"), List.of(apps.get(0).getCode(), apps.get(0).getAppCode(), apps.get(0).getAppName()));
        assertTrue(none.isEmpty());
    }

    /** A user who made another his agent is among that agent's proxy targets; employee infos and EOC texts by locale. */
    @Test
    void eocSdkProxyUsersEmployeesAndMessages() throws Exception {
        String run = UUID.randomUUID().toString().substring(0, 8);
        String boss = login("boss" + run);
        String agent = login("agent" + run);
        // The boss names the agent with a begin date in the past, so the agency is already in
        // effect.
        send("/api/eoc/v2/emp/agent", boss, "{\"agentId\":\"agent" + run + "\",\"agentBeginDate\":\"2020-01-01\"}");

        EocResultDTO<List<ProxyUserDTO>> targets = EocCommonApi.getProxyTargetUsers("agent" + run, agent);
        assertTrue(targets.success());
        assertEquals("boss" + run, targets.getData().get(0).getUserId());
        // Agency runs one way only: the boss has no proxy targets of his own.
        assertTrue(EocCommonApi.getProxyTargetUsers("boss" + run, boss).getData().isEmpty());

        AuthoredUser user = new AuthoredUser();
        user.setToken(agent);
        AppAuthContext auth = new AppAuthContext();
        auth.setAuthoredUser(user);
        AppAuthContextHolder.setContext(auth);
        // "nobody" matches no employee, so only the boss comes back and the size is 1.
        List<EocEmployeeDTO> employees = EocEmpInfoApi.getEmpInfos(Arrays.asList("boss" + run, "nobody"), null).getData();
        AppAuthContextHolder.clearContext();
        assertEquals(1, employees.size());
        assertEquals("boss" + run, employees.get(0).getUserId());

        // MessageSourceUtil resolves by this locale: zh_CN reads the zh_CN bundle, and English
        // falls back to the base text.
        LocaleContextHolder.setLocale(Locale.SIMPLIFIED_CHINESE);
        assertEquals("eoc 5000 zh_CN", MessageSourceUtil.getI18nMessage("P.EOC.500.5000"));
        LocaleContextHolder.setLocale(Locale.ENGLISH);
        assertEquals("eoc 5000", MessageSourceUtil.getI18nMessage("P.EOC.500.5000"));
        // An unknown key yields the default given as the second argument.
        assertEquals("none", MessageSourceUtil.getI18nMessage("P.EOC.500.9999", "none"));
        // Resets the locale so it does not carry into later tests on this thread.
        LocaleContextHolder.resetLocaleContext();
    }

    /** The EOC bundle is added to the message basenames of the program's settings. */
    @Test
    void eocBundleAddedToMessageBasenames() {
        // The property is one comma-separated string, so it is split before looking for the EOC
        // bundle.
        String basenames = context.getEnvironment().getProperty("spring.messages.basename");
        assertTrue(Arrays.asList(basenames.split(",")).contains("i18n/eoc-sdk-messages"), basenames);
    }

    /**
     * Logs a user into tenant atmcSdkT and returns the "token" field of the JSON reply.
     */
    private static String login(String userId) throws Exception {
        return JSON.parseObject(send("/api/iam/v2/identity/login", null,
                JSON.toJSONString(Map.of("tenantId", "atmcSdkT", "userId", userId, "passwordHash", "h", "identityType", "token")))).getString("token");
    }

    /**
     * Always POSTs JSON to port 9999 and returns the body whatever the status; the auth header is
     * sent only when a token is given.
     */
    private static String send(String path, String token, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:9999" + path)).header("Content-Type", "application/json");
        if (token != null) {
            request.header("digi-middleware-auth-user", token);
        }
        return HTTP.send(request.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }
}

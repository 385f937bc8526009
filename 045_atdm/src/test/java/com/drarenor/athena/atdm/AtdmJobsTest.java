/*
 * Checks atdm two ways: two tests run it as a real application, two build its objects directly.
 * The end-to-end tests seed MongoDB at localhost:27017, start a knowledgegraph program and atdm
 * through withKnowledgeGraph, and call atdm's REST endpoints with java.net.http requests made by
 * post and sent by send. Those requests carry a token from the login service on port 9999 for the
 * tenant named by the run. The other two tests give SpringUtil a StaticApplicationContext, replace
 * collaborators with Mockito mocks and assert on the objects. Each end-to-end test names its
 * documents and tenant after a run string taken from the clock, so repeated runs write to separate
 * records.
 */
package com.drarenor.athena.atdm;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.atdm.abt.AbtService;
import com.drarenor.athena.atdm.datasource.datasource.RawDataSource;
import com.drarenor.athena.atdm.datasource.datasource.UnionDataSource;
import com.drarenor.athena.atdm.datasource.datasource.proxy.MetadataService;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.QueryAction;
import com.drarenor.athena.atdm.importstatistics.BaseDataEntryApplicationServiceImpl;
import com.drarenor.athena.atdm.importstatistics.dto.DownloadExportFileParamDTO;
import com.drarenor.athena.atdm.importstatistics.dto.ExportStatisticsDTO;
import com.drarenor.athena.knowledgegraph.KnowledgeGraphJar;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.StaticApplicationContext;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.client.RestTemplate;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Holds only static helpers and independent tests; the tests share no state in the class, only the
 * external MongoDB and the services on port 9999.
 */
class AtdmJobsTest {

    /** a step run with knowledgegraph (019's built jar) and atdm started on its themeMap.uri */
    interface Job {
        /**
         * Both arguments are valid only for the length of the call, because withKnowledgeGraph
         * stops both programs as soon as run returns or throws.
         */
        void run(KnowledgeGraphJar kg, int atdmPort) throws Exception;
    }

    /**
     * Starts knowledgegraph first, because atdm's startup arguments need its addresses, then
     * starts atdm on a free port and hands both to the job. Teardown runs in reverse order: atdm's
     * context is closed, then knowledgegraph is stopped. log names the file for knowledgegraph's
     * output.
     */
    private static void withKnowledgeGraph(String log, Job job) throws Exception {
        KnowledgeGraphJar kg = new KnowledgeGraphJar(log);
        int port = KnowledgeGraphJar.freePort();
        // Stays null if SpringApplication.run throws, so the finally block closes atdm only if it
        // actually started.
        ConfigurableApplicationContext atdm = null;
        try {
            // atdm gets two different knowledgegraph addresses: themeMap.uri takes kg.base and
            // km.uri takes kg.domain.
            atdm = SpringApplication.run(AtdmApplication.class, "--server.port=" + port, "--themeMap.uri=" + kg.base, "--km.uri=" + kg.domain);
            job.run(kg, port);
        } finally {
            if (atdm != null) {
                atdm.close();
            }
            // Runs even when atdm failed to start or the job threw, so the knowledgegraph process
            // does not outlive the test.
            kg.stop();
        }
    }

    /**
     * Each call logs in anew with a fixed user and password hash for the given tenant and returns
     * the "token" entry of the response map. Services that take this token treat the tenant as the
     * caller's tenant.
     */
    private static String token(String tenant) {
        return (String) new RestTemplate().postForObject("http://localhost:9999/api/iam/v2/identity/login",
                Map.of("tenantId", tenant, "userId", "atdm-u1", "passwordHash", "h"), Map.class).get("token");
    }

    /**
     * Returns the builder, not a built request, so callers can still add headers (token, locale)
     * and copy it before send builds it.
     */
    private static HttpRequest.Builder post(String url, String body) {
        return HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body));
    }

    /**
     * The business keys of the submitted rows, as the action's metadata in knowledgegraph (the task's definition
     * published there) marks them, are stored as waiting states of the tenant; a call without locale is refused.
     */
    @Test
    void generatesBusinessKeys() throws Exception {
        // The run is the clock in milliseconds modulo 100000, so it repeats every 100 seconds. For
        // example, 1700000034567 ms gives "atdm34567" and the action "esp_atdm34567.item.get".
        String run = "atdm" + System.currentTimeMillis() % 100000, action = "esp_" + run + ".item.get";
        // The client stays open for the whole test, because the job reads the stored states
        // through it after atdm has run.
        try (MongoClient mongo = MongoClients.create("mongodb://localhost:27017")) {
            MongoDatabase datamap = mongo.getDatabase("datamap");
            // The project, task and page view are linked by code: the task names the project and
            // the page run+"PV", and that page's ESP data source "item" calls the action.
            datamap.getCollection("project").insertOne(Document.parse("{code:'" + run + "P',name:'采购',version:'2.0',tenantId:'SYSTEM'}"));
            datamap.getCollection("task").insertOne(Document.parse("{code:'" + run + "T',name:'审核',projectCode:'" + run + "P',pageCode:'" + run
                    + "PV',version:'2.0',tenantId:'SYSTEM'}"));
            datamap.getCollection("pageView").insertOne(Document.parse("{code:'" + run + "PV',version:'2.0',tenantId:'SYSTEM',"
                    + "dataSources:{item:{type:'ESP',actionId:'" + action + "'}},pages:{'task-detail':{layout:[]}}}"));
            // Only item_no is marked is_businesskey in the action's response fields; qty is a
            // plain numeric field, so the stored keys must contain item_no alone.
            mongo.getDatabase("knowledgegraphSystem").getCollection("actionMetadata").insertOne(Document.parse("{actionId:'" + action
                    + "',serviceName:'item.get',tenantId:'SYSTEM',response:{data:{data_name:'item',data_type:'object',is_array:true,field:["
                    + "{data_name:'item_no',data_type:'string',is_businesskey:true},{data_name:'qty',data_type:'numeric'}]}}}"));
            // Knowledgegraph and atdm start only after the seeding, so they see the seeded
            // definitions on their first read.
            withKnowledgeGraph("knowledgegraph-business-keys.log", (kg, port) -> {
                String body = "{\"tmTaskId\":\"" + run + "P\",\"tmActivityId\":\"" + run + "T\",\"processSerialNumber\":\"ps1\","
                        + "\"data\":{\"item\":[{\"item_no\":\"I-1\",\"qty\":2},{\"item_no\":\"I-2\",\"qty\":3}]}}";
                // Carries the tenant token but no locale header. The builder is kept in this state
                // for the refused call at the end.
                HttpRequest.Builder generate = post("http://localhost:" + port + "/api/atdm/v1/stateManagement/generate", body).header("token", token(run));

                // copy() adds the locale to a duplicate only, so generate itself still has no
                // locale for the second call.
                HttpResponse<String> res = send(generate.copy().header("locale", "zh_CN"));
                assertTrue(res.body().startsWith("{\"status\":200"), res.body());
                // The states are stored in the atdm_state_management database, in a collection
                // named after the tenant; here that is run, the tenant the token was issued for.
                Document state = mongo.getDatabase("atdm_state_management").getCollection(run).find().first();
                assertEquals(List.of(action, "ps1"), List.of(state.get("actionId"), state.get("processSerialNumber")));
                // Each key holds only the business-key fields: the row {item_no:I-1, qty:2} yields
                // {item_no:I-1}, and the order of the submitted rows is kept.
                assertEquals(List.of(Map.of("item_no", "I-1"), Map.of("item_no", "I-2")), state.getList("businessKeys", Document.class).stream()
                        .map(key -> key.get("key")).toList());
                assertEquals("waiting", state.getList("businessKeys", Document.class).get(0).get("state"));
                // The same request without a locale must be answered with status 500 and a message
                // naming the locale header.
                String refused = send(generate).body();
                assertTrue(refused.contains("\"status\":500") && refused.contains("header 'locale'"), refused);
            });
        }
    }

    /**
     * A query by API name takes the action's info from knowledgegraph (an ESP API that MDC holds, pushed to it as MDC
     * pushes it, seen by a tenant of version 1.0) and calls it through ESP: it fails while no product system of the tenant
     * is registered at MDC, then the registered one answers the rows an ESP action of atdm created there.
     */
    @Test
    void queriesByApiNameWithTheActionInfoOfKnowledgeGraph() throws Exception {
        // The API name has no esp_ prefix, unlike the actions atdm submits. mdc is the base URL of
        // the metadata service on port 9999.
        String run = "atdm" + System.currentTimeMillis() % 100000, api = run + ".item.get", mdc = "http://localhost:9999/restful/standard/mdc/";
        try (MongoClient mongo = MongoClients.create("mongodb://localhost:27017")) {
            // Registers the tenant at version 1.0 in knowledgegraph's tenant collection. This
            // client is closed before knowledgegraph starts.
            mongo.getDatabase("knowledgegraphSystem").getCollection("tenantEntity").insertOne(new Document(Map.of("tenantId", run, "version", "1.0")));
        }
        // One field tree (std_data.parameter.item_no) serves as both the request body and the
        // success response body of the API's version 1.0.
        String fields = "{\"data_name\":\"std_data\",\"field\":[{\"data_name\":\"parameter\",\"data_type\":\"object\",\"field\":[{\"data_name\":\"item_no\",\"data_type\":\"string\"}]}]}";
        // Pushes two APIs to MDC: item.create, tied to the tenant with provider E10, and item.get,
        // with no tenant_id, carrying multilingual description and remark texts and the version
        // info.
        send(post(mdc + "StdApiMetadata/Update", "{\"api_data\":[{\"api_name\":\"" + run + ".item.create\",\"tenant_id\":\"" + run + "\",\"provider\":\"E10\"},"
                + "{\"api_name\":\"" + api + "\",\"provider\":\"E10\",\"description\":{\"zh_CN\":\"查询品号\"},\"remark\":{\"zh_CN\":\"品号\",\"zh_TW\":\"品號\"},"
                + "\"api_version_info\":[{\"api_version\":\"1.0\",\"data_metadata\":{\"request\":{\"body\":" + fields + "},\"response_success\":{\"body\":" + fields + "}}}]}]}"));
        // Reads back the stored metadata of item.get; its "data" node is what knowledgegraph is
        // fed below, in the form MDC returns it.
        String metadata = send(post(mdc + "StdApiMetadata/Get", "{\"api_name\":\"" + api + "\"}")).body();
        withKnowledgeGraph("knowledgegraph-api-query.log", (kg, port) -> {
            // The metadata reaches knowledgegraph only through this call, so it must come before
            // the query that looks up the action's info.
            send(post(kg.base + "knowledgegraph/Action/AddMdcApiMetadataToNeo4j", "{\"mdcApiMetadataJson\":" + new ObjectMapper().readTree(metadata).get("data") + "}"));
            HttpRequest.Builder query = post("http://localhost:" + port + "/api/atdm/v1/data/query/by/actionId", "{\"actionId\":\"" + api
                    + "\",\"parameter\":{\"item_no\":\"I-1\"}}").header("token", token(run));
            // The first query runs while the tenant has no product registered at MDC, and is
            // expected to fail with "Product UID not found" for the API.
            String answer = send(query.copy()).body();
            assertTrue(answer.contains("\"errorMessage\":\"查询数据异常:" + api + "--Product UID not found"), answer);

            // Registers product E10 with a uid for the tenant. From here on, calls through ESP for
            // this tenant find a product system.
            send(post(mdc + "TenantProductOperationList/Update", "{\"tenant_id\":\"" + run + "\",\"prod_name\":\"E10\",\"uid\":\"e10-" + run + "\"}"));
            // Creates two rows through atdm's ESP submit of item.create, so the registered product
            // has data for the query to return.
            String created = send(post("http://localhost:" + port + "/api/atdm/v1/action/submit/task", "{\"action\":{\"category\":\"ESP\","
                    + "\"actionId\":\"esp_" + run + ".item.create\",\"serviceId\":{\"tenant_id\":\"" + run + "\",\"prod\":\"E10\",\"name\":\""
                    + run + ".item.create\"}},\"data\":{\"item\":[{\"item_no\":\"I-1\",\"qty\":2},{\"item_no\":\"I-2\",\"qty\":3}]}}")
                    .header("token", token(run))).body();
            assertTrue(created.startsWith("{\"status\":200"), created);
            // The last use of query, so it needs no copy. The parameter item_no I-1 must narrow
            // the answer to the single row {item_no:I-1, qty:2}.
            answer = send(query).body();
            assertTrue(answer.contains("\"response\":{\"item\":[{\"item_no\":\"I-1\",\"qty\":2}]}"), answer);
        });
    }

    /**
     * Uses a new HttpClient per request and reads the body as a String. When sending throws, it
     * returns null instead of propagating the exception.
     */
    private static HttpResponse<String> send(HttpRequest.Builder request) {
        try {
            return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch (Exception e) {
            return null;
        }
    }

    /** Rule: a merged query of a union's copy (two items of one action) leaves the original's action parameters as they were. */
    @Test
    void mergedUnionCopyKeepsTheOriginalsParameters() {
        // Registers a mock MetadataService under the bean name "metadataService" before refresh.
        // SpringUtil then serves this context to the data-source code that looks the bean up.
        StaticApplicationContext context = new StaticApplicationContext();
        context.getBeanFactory().registerSingleton("metadataService", Mockito.mock(MetadataService.class));
        context.refresh();
        new SpringUtil().setApplicationContext(context);
        // Two raw items share the action esp_item.get and differ only in item_no. Their parameter
        // maps and lists are mutable, so a merge could change them in place.
        UnionDataSource union = new UnionDataSource();
        union.setUnionItems(new ArrayList<>());
        for (String itemNo : new String[]{"I-1", "I-2"}) {
            RawDataSource item = new RawDataSource();
            item.setActionId("esp_item.get");
            item.setAction(new QueryAction());
            item.getAction().setParas(new HashMap<>(Map.of("item_no", new ArrayList<>(List.of(itemNo)))));
            union.getUnionItems().add(item);
        }

        // The copy is taken before merge mode is switched on, so the original union keeps its own
        // items and settings.
        UnionDataSource copy = (UnionDataSource) union.copyWithoutProcessor();
        copy.setMergeQuery(true);
        // Runs the merged query with an empty ExecuteContext and an empty map; the three null
        // arguments are not needed for this check.
        copy.query(new ExecuteContext(), new HashMap<>(), null, null, null);

        // After the merge, the copy's first item carries both values ["I-1","I-2"], while the
        // original's first item must still hold only ["I-1"].
        assertEquals(List.of("I-1", "I-2"), copy.getUnionItems().get(0).getAction().getParas().get("item_no"));
        assertEquals(List.of("I-1"), union.getUnionItems().get(0).getAction().getParas().get("item_no"));
    }

    /** An export file past its expireTime is refused. */
    @Test
    void refusesExpiredExportFile() {
        // A refreshed, empty context is enough here: SpringUtil only needs a context to hold, and
        // the service's one dependency is set by reflection below.
        StaticApplicationContext context = new StaticApplicationContext();
        context.refresh();
        new SpringUtil().setApplicationContext(context);
        ExportStatisticsDTO export = new ExportStatisticsDTO();
        export.setFileUrl("f1");
        // Sets expireTime 60 000 ms before now, so the export has already expired when the
        // download checks it.
        export.setExpireTime(new Date(System.currentTimeMillis() - 60_000));
        AbtService abtService = Mockito.mock(AbtService.class);
        // Mockito.any() makes the lookup return the expired export whatever parameter the service
        // passes.
        Mockito.when(abtService.queryExportStatistics(Mockito.any())).thenReturn(export);
        BaseDataEntryApplicationServiceImpl service = new BaseDataEntryApplicationServiceImpl();
        // Writes the mock into the service's private abtService field, since the service is built
        // with new and not by Spring.
        ReflectionTestUtils.setField(service, "abtService", abtService);

        // An empty parameter DTO is enough, because the mocked lookup ignores it.
        assertThrows(BusinessException.class,
                () -> service.downloadExportFile(new DownloadExportFileParamDTO(), new MockHttpServletResponse()));
    }
}

package com.drarenor.athena.atdm;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.atdm.abt.AbtService;
import com.drarenor.athena.atdm.importstatistics.BaseDataEntryApplicationServiceImpl;
import com.drarenor.athena.atdm.importstatistics.dto.DownloadExportFileParamDTO;
import com.drarenor.athena.atdm.importstatistics.dto.ExportStatisticsDTO;
import com.drarenor.athena.knowledgegraph.KnowledgeGraphJar;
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
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AtdmJobsTest {

    /**
     * J3: the business keys of the submitted rows, as the action's metadata in knowledgegraph (019's built jar, the
     * task's definition published there) marks them, are stored as waiting states of the tenant; a call without locale is refused.
     */
    @Test
    void generatesBusinessKeys() throws Exception {
        String run = "atdm" + System.currentTimeMillis() % 100000, action = "esp_" + run + ".item.get";
        KnowledgeGraphJar kg = new KnowledgeGraphJar("knowledgegraph-j3.log");
        int port = KnowledgeGraphJar.freePort();
        MongoClient mongo = MongoClients.create("mongodb://localhost:27017");
        ConfigurableApplicationContext atdm = null;
        try {
            MongoDatabase datamap = mongo.getDatabase("datamap");
            datamap.getCollection("project").insertOne(Document.parse("{code:'" + run + "P',name:'采购',version:'2.0',tenantId:'SYSTEM'}"));
            datamap.getCollection("task").insertOne(Document.parse("{code:'" + run + "T',name:'审核',projectCode:'" + run + "P',pageCode:'" + run
                    + "PV',version:'2.0',tenantId:'SYSTEM'}"));
            datamap.getCollection("pageView").insertOne(Document.parse("{code:'" + run + "PV',version:'2.0',tenantId:'SYSTEM',"
                    + "dataSources:{item:{type:'ESP',actionId:'" + action + "'}},pages:{'task-detail':{layout:[]}}}"));
            mongo.getDatabase("knowledgegraphSystem").getCollection("actionMetadata").insertOne(Document.parse("{actionId:'" + action
                    + "',serviceName:'item.get',tenantId:'SYSTEM',response:{data:{data_name:'item',data_type:'object',is_array:true,field:["
                    + "{data_name:'item_no',data_type:'string',is_businesskey:true},{data_name:'qty',data_type:'numeric'}]}}}"));
            atdm = SpringApplication.run(AtdmApplication.class, "--server.port=" + port, "--themeMap.uri=" + kg.base);
            String token = (String) new RestTemplate().postForObject("http://localhost:9999/api/iam/v2/identity/login",
                    Map.of("tenantId", run, "userId", "atdm-u1", "passwordHash", "h"), Map.class).get("token");
            String body = "{\"tmTaskId\":\"" + run + "P\",\"tmActivityId\":\"" + run + "T\",\"processSerialNumber\":\"ps1\","
                    + "\"data\":{\"item\":[{\"item_no\":\"I-1\",\"qty\":2},{\"item_no\":\"I-2\",\"qty\":3}]}}";
            HttpRequest.Builder generate = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/api/atdm/v1/stateManagement/generate"))
                    .header("token", token).header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body));

            HttpResponse<String> res = send(generate.copy().header("locale", "zh_CN"));
            assertTrue(res.body().startsWith("{\"status\":200"), res.body());
            Document state = mongo.getDatabase("atdm_state_management").getCollection(run).find().first();
            assertEquals(List.of(action, "ps1"), List.of(state.get("actionId"), state.get("processSerialNumber")));
            assertEquals(List.of(Map.of("item_no", "I-1"), Map.of("item_no", "I-2")), state.getList("businessKeys", Document.class).stream()
                    .map(key -> key.get("key")).toList());
            assertEquals("waiting", state.getList("businessKeys", Document.class).get(0).get("state"));
            String refused = send(generate).body();
            assertTrue(refused.contains("\"status\":500") && refused.contains("header 'locale'"), refused);
        } finally {
            if (atdm != null) {
                atdm.close();
            }
            mongo.close();
            kg.stop();
        }
    }

    private static HttpResponse<String> send(HttpRequest.Builder request) {
        try {
            return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch (Exception e) {
            return null;
        }
    }

    /** J7: an export file past its expireTime is refused. */
    @Test
    void refusesExpiredExportFile() {
        StaticApplicationContext context = new StaticApplicationContext();
        context.refresh();
        new SpringUtil().setApplicationContext(context);
        ExportStatisticsDTO export = new ExportStatisticsDTO();
        export.setFileUrl("f1");
        export.setExpireTime(new Date(System.currentTimeMillis() - 60_000));
        AbtService abtService = Mockito.mock(AbtService.class);
        Mockito.when(abtService.queryExportStatistics(Mockito.any())).thenReturn(export);
        BaseDataEntryApplicationServiceImpl service = new BaseDataEntryApplicationServiceImpl();
        ReflectionTestUtils.setField(service, "abtService", abtService);

        assertThrows(BusinessException.class,
                () -> service.downloadExportFile(new DownloadExportFileParamDTO(), new MockHttpServletResponse()));
    }
}

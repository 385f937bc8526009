package com.drarenor.athena.atdm;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.atdm.abt.AbtService;
import com.drarenor.athena.atdm.action.gateway.ThemeMapQueryService;
import com.drarenor.athena.atdm.activity.domain.TmActivity;
import com.drarenor.athena.atdm.activity.domain.TmQueryAction;
import com.drarenor.athena.atdm.datasource.datasource.proxy.MetadataService;
import com.drarenor.athena.atdm.datasource.domain.ApiMetadata;
import com.drarenor.athena.atdm.datasource.domain.MetadataField;
import com.drarenor.athena.atdm.importstatistics.BaseDataEntryApplicationServiceImpl;
import com.drarenor.athena.atdm.importstatistics.dto.DownloadExportFileParamDTO;
import com.drarenor.athena.atdm.importstatistics.dto.ExportStatisticsDTO;
import com.drarenor.athena.atdm.statemanagement.dto.StateManagementAddCommand;
import com.drarenor.athena.atdm.statemanagement.executor.StateManagementAddCommandExecutor;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import net.sf.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.context.support.StaticApplicationContext;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class AtdmJobsTest {

    /** J3: each business key of the submitted data is stored as a waiting state in the tenant's collection. */
    @Test
    void generatesBusinessKeys() {
        MongoServer server = new MongoServer(new MemoryBackend());
        MongoClient client = MongoClients.create(server.bindAndGetConnectionString());
        try {
            MongoTemplate mongoTemplate = new MongoTemplate(client, "atdm_state_management");
            TmQueryAction queryAction = new TmQueryAction();
            queryAction.setType("ESP");
            queryAction.setActionId("esp_item.get");
            TmActivity activity = new TmActivity();
            activity.setDataSources(Collections.singletonMap("ds", queryAction));
            ThemeMapQueryService themeMap = Mockito.mock(ThemeMapQueryService.class);
            Mockito.when(themeMap.getActivityAction(Mockito.any())).thenReturn(activity);
            MetadataField no = new MetadataField();
            no.setName("item_no");
            no.setDataType("string");
            no.setBusinessKey(true);
            MetadataField site = new MetadataField();
            site.setName("site_no");
            site.setDataType("string");
            site.setBusinessKey(true);
            ApiMetadata metadata = new ApiMetadata();
            metadata.setResponseFields(Arrays.asList(no, site));
            MetadataService metadataService = Mockito.mock(MetadataService.class);
            Mockito.when(metadataService.getMetadata("zh_CN", "esp_item.get")).thenReturn(metadata);

            StateManagementAddCommandExecutor executor = new StateManagementAddCommandExecutor();
            ReflectionTestUtils.setField(executor, "stateManagementMongoTemplate", mongoTemplate);
            ReflectionTestUtils.setField(executor, "themeMapQueryService", themeMap);
            ReflectionTestUtils.setField(executor, "metadataService", metadataService);
            StateManagementAddCommand cmd = new StateManagementAddCommand();
            cmd.setTmActivityId("a1");
            JSONObject data = new JSONObject();
            data.put("item_no", "I-1");
            data.put("site_no", "S1");
            cmd.setData(data);
            AuthoredUser user = new AuthoredUser();
            user.setTenantId("t1");

            executor.execute("zh_CN", user, cmd);

            List<Map> docs = mongoTemplate.findAll(Map.class, "t1");
            assertEquals(1, docs.size());
            Map key = (Map) ((List) docs.get(0).get("businessKeys")).get(0);
            assertEquals("waiting", key.get("state"));
            assertEquals("I-1", ((Map) key.get("key")).get("item_no"));
        } finally {
            client.close();
            server.shutdown();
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

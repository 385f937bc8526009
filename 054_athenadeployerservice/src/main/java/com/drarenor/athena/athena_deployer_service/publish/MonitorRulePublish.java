/*
 * Publishes monitor rules to the knowledge service, framed by a "begin" and an "end" event. The
 * event goes out before the publish mode is checked, so every mode sends both events. In "new"
 * mode it gathers Neo4j data for the MonitorRule collection and Mongo data for
 * monitorRuleProductConfig into one DeployAppReqDto, both keyed by the selected monitor rule keys.
 * deployApp is called only when that request holds data.
 */
package com.drarenor.athena.athena_deployer_service.publish;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.application.CollectionDomain;
import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athena_deployer_service.domain.deploy.PublishEntity;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athena_deployer_service.http.km.KmApiHelper;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppReqDto;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class MonitorRulePublish extends BaseCustomPublishService implements CustomPublish {
    @Autowired
    private KmApiHelper kmApiHelper;


    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();
        String deployVersion = customPublishParam.getDeployVersion();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String application = customPublishParam.getApplication();
        String compileVersion = customPublishParam.getCompileVersion();
        AthenaUser currentUser = customPublishParam.getCurrentUser();


        // The same keys serve as code for MonitorRule and as monitorRuleId for
        // monitorRuleProductConfig, so product configs are matched by the rule codes.
        List<Object> pkValueList = publishEntityList.stream()
                .filter(publishEntity -> "monitorRule".equals(publishEntity.getType()))
                .map(publishEntity -> publishEntity.getPkValue())
                .collect(Collectors.toList());

        // This object is reconfigured further down, so the Neo4j collection must run before that
        // change or it would read the product config settings.
        CollectionDomain collectionDomain = new CollectionDomain()
                .setCollection("MonitorRule")
                .setPrimaryKey("code");

        // One request body is reused for both events; only tenantId and timeOn are set again
        // before the second send.
        JSONObject requestBody = new JSONObject();
        requestBody.put("appCode", application);
        requestBody.put("version", "1.0");
        requestBody.put("type","publish");
        requestBody.put("objectType","monitorRule");
        requestBody.put("tenantId", currentUser.getTenantId());
        requestBody.put("timeOn","begin");
        kmApiHelper.publishEventToKM(requestBody);

        String path = compileDataDirector.getPath();
        DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);

        // 如果发布模式是新增，那么采集组织neo4j的数据
        if("new".equals(customPublishParam.getPublishMode())) {
            // Only new mode gathers Neo4j statements; other modes send just the two events.
            List<String> cqlList = this.collectNeo4jData(collectionDomain, path, compileVersion, deployVersion, pkValueList);
            deployAppReqDto.setSinglePublishNeo4jData(cqlList, pkValueList, collectionDomain);
        }

        // 收集monitorRule对应的monitorRuleProductConfig的数据
        collectionDomain.setCollection("monitorRuleProductConfig")
                .setDatabaseName("knowledgegraphSystem")
                .setPrimaryKey("monitorRuleId");
        if("new".equals(customPublishParam.getPublishMode())) {
            // Runs against the reconfigured domain: collection monitorRuleProductConfig, database
            // knowledgegraphSystem, key monitorRuleId.
            List<JSONObject> mongoData = this.collectMongoData(collectionDomain, path, compileVersion, pkValueList);
            // Adds the Mongo data to the same request that may already hold the Neo4j data, so a
            // single deploy call carries both.
            deployAppReqDto.setSinglePublishMongoData(mongoData, pkValueList, collectionDomain);
            if(!deployAppReqDto.appDataIsEmpty()) {
                // Deploy only when data was collected; the "end" event below is still sent.
                kmApiHelper.deployApp(deployAppReqDto, customPublishParam.getCurrentUser().getTenantId());
            }
        }
        // publishEventToKM 会移除 tenantId，结束事件需重新放入
        requestBody.put("tenantId", currentUser.getTenantId());
        requestBody.put("timeOn","end");
        // Sent whether or not deployApp ran.
        kmApiHelper.publishEventToKM(requestBody);
    }
}

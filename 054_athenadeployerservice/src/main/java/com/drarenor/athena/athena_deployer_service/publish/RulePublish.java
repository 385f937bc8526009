/*
 * Publishes the rules that belong to the selected task, DataEntry, Statement and subPage entities.
 * Each such entity becomes a namespacePath key "type&pkValue", and a subPage is keyed as
 * DataEntry. In "new" mode the matching records of the compiled "rules" data and of "tenantRules"
 * go into one DeployAppReqDto. That request is sent through kmApiHelper.deployApp unless it is
 * empty.
 */
package com.drarenor.athena.athena_deployer_service.publish;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.application.CollectionDomain;
import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athena_deployer_service.domain.deploy.PublishEntity;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athena_deployer_service.http.designer.DeployerServiceDesignerApiHelper;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppReqDto;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class RulePublish extends BaseCustomPublishService implements CustomPublish {
    @Autowired
    private DeployerServiceDesignerApiHelper designerApiHelper;



    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();

        //根据节点类型找出 任务 数据录入 语句 子页面
        List<PublishEntity> relatedEntityList = publishEntityList.stream()
                .filter(publishEntity -> publishEntity.getType().equals("task") ||
                        publishEntity.getType().equals("DataEntry") ||
                        publishEntity.getType().equals("Statement") ||
                        publishEntity.getType().equals("subPage"))
                .collect(Collectors.toList());
        String deployVersion = customPublishParam.getDeployVersion();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String compileVersion = customPublishParam.getCompileVersion();
        String application = customPublishParam.getApplication();
        AthenaUser currentUser = customPublishParam.getCurrentUser();

        //收录需要的规则
        List<Object> namespacePathList = relatedEntityList.stream()
                .map(relatedEntity -> {
                    // A subPage is keyed under the DataEntry type. For example, subPage "SP01"
                    // gives "DataEntry&SP01", while task "T01" gives "task&T01".
                    String type = "subPage".equals(relatedEntity.getType()) ? "DataEntry" : relatedEntity.getType();
                    return type + "&" + relatedEntity.getPkValue();
                })
                .collect(Collectors.toList());

        CollectionDomain collectionDomain = getCollectionDomainFromCompile(compileDataDirector, compileVersion, "rules");
        // Overrides the primary key to namespacePath so that collectMongoData matches records on
        // the "type&pkValue" keys built above rather than on the compiled default.
        collectionDomain.setPrimaryKey("namespacePath");
        String path = compileDataDirector.getPath();

        //发布模式为new时 发布mongo的数据

        if ("new".equals(customPublishParam.getPublishMode())) {
            DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);
            List<JSONObject> mongoData = super.collectMongoData(collectionDomain, path, compileVersion, namespacePathList);
            deployAppReqDto.setSinglePublishMongoData(mongoData, namespacePathList, collectionDomain);

            // Reuses the same domain with only the collection switched, so the database and the
            // namespacePath primary key carry over. The collection must be switched only after the
            // first collection's data has been collected and added.
            collectionDomain.setCollection("tenantRules");
            List<JSONObject> tenantRulesData = super.collectMongoData(collectionDomain, path, compileVersion, namespacePathList);
            deployAppReqDto.setSinglePublishMongoData(tenantRulesData, namespacePathList, collectionDomain);


            // When neither collection yields app data, the method returns without calling KM.
            if (deployAppReqDto.appDataIsEmpty()) {
                return;
            }
            kmApiHelper.deployApp(deployAppReqDto, customPublishParam.getCurrentUser().getTenantId());
        }
    }
}

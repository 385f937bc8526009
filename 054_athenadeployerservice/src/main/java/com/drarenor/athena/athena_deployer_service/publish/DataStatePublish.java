/*
 * Publishes data state records for the selected data descriptions in "new" mode. It keeps the
 * entities typed "dataDescription" and turns each one into a namespacePath key of the form
 * type&pk. It takes the collection settings from the compiled "dataState" data and changes the key
 * field to namespacePath. The matching Mongo records are then sent in one deploy request under the
 * current user's tenant.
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

@Slf4j
@Service
public class DataStatePublish extends BaseCustomPublishService implements CustomPublish {
    @Autowired
    private DeployerServiceDesignerApiHelper designerApiHelper;

    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();
        // Here equals is called on the entity's type, so an entity with a null type throws
        // NullPointerException before any publishing.
        List<PublishEntity> relatedEntityList = publishEntityList.stream()
                .filter(publishEntity -> publishEntity.getType().equals("dataDescription"))
                .collect(Collectors.toList());
        String deployVersion = customPublishParam.getDeployVersion();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String compileVersion = customPublishParam.getCompileVersion();
        String application = customPublishParam.getApplication();
        AthenaUser currentUser = customPublishParam.getCurrentUser();
        // Keys join type and primary key with "&". For example, a dataDescription entity with key
        // D01 gives "dataDescription&D01".
        List<Object> namespacePathList = relatedEntityList.stream()
                .map(relatedEntity -> relatedEntity.getType() + "&" + relatedEntity.getPkValue())
                .collect(Collectors.toList());

        CollectionDomain collectionDomain = getCollectionDomainFromCompile(compileDataDirector,compileVersion, "dataState");
        // Overrides whatever key field the compiled data gave, so that records are matched against
        // the type&pk keys built above.
        collectionDomain.setPrimaryKey("namespacePath");

        String path = compileDataDirector.getPath();
        // Other publish modes do nothing after the keys and domain are computed.
        if ("new".equals(customPublishParam.getPublishMode())) {
            DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);
            List<JSONObject> mongoData = this.collectMongoData(collectionDomain, path, compileVersion,namespacePathList);
            deployAppReqDto.setSinglePublishMongoData(mongoData,namespacePathList,collectionDomain);
            // With no matching records the deploy call is skipped.
            if (deployAppReqDto.appDataIsEmpty()) {
                return;
            }
            kmApiHelper.deployApp(deployAppReqDto,customPublishParam.getCurrentUser().getTenantId());
        }
    }
}

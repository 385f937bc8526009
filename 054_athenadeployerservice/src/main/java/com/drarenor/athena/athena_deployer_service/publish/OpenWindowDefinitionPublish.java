/*
 * Publishes selected open window definitions from compiled data to the knowledge service. It takes
 * the keys of the openWindowDefinition entities and gets the collection settings from the compile
 * output through the base class. Only "new" mode collects the matching Mongo records into a
 * DeployAppReqDto, which is deployed with the current user's tenant id. It returns without a call
 * when nothing was collected.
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
public class OpenWindowDefinitionPublish extends BaseCustomPublishService implements CustomPublish {

    @Autowired
    private DeployerServiceDesignerApiHelper designerApiHelper;

    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();
        String deployVersion = customPublishParam.getDeployVersion();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String application = customPublishParam.getApplication();
        String compileVersion = customPublishParam.getCompileVersion();
        AthenaUser currentUser = customPublishParam.getCurrentUser();

        // Only entities of type openWindowDefinition contribute keys; an empty list is still
        // passed on to the collection step.
        List<Object> pkValueList = publishEntityList.stream()
                .filter(publishEntity -> "openWindowDefinition".equals(publishEntity.getType()))
                .map(publishEntity -> publishEntity.getPkValue())
                .collect(Collectors.toList());

        // Collection name and key come from the compiled data for openWindowDefinition rather than
        // being fixed in this class.
        CollectionDomain collectionDomain = this.getCollectionDomainFromCompile(compileDataDirector, compileVersion, "openWindowDefinition");
        String path = compileDataDirector.getPath();
        // Any other publish mode leaves this method without collecting or deploying anything.
        if("new".equals(customPublishParam.getPublishMode())) {
            DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);
            List<JSONObject> mongoData = this.collectMongoData(collectionDomain, path, compileVersion, pkValueList);
            deployAppReqDto.setSinglePublishMongoData(mongoData, pkValueList, collectionDomain);
            // If no records matched the keys, return before calling deployApp.
            if(deployAppReqDto.appDataIsEmpty()) {
                return;
            }
            // The tenant id comes from the current user, not from the request's tenant list.
            kmApiHelper.deployApp(deployAppReqDto, customPublishParam.getCurrentUser().getTenantId());
        }
    }

}

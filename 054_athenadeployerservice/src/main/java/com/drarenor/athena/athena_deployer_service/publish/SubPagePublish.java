/*
 * Publishes the selected subPage entities in every publish mode. It collects their Activity cypher
 * lines and their knowledgegraphSystem activityConfigs Mongo records into one DeployAppReqDto. It
 * then sends that request through kmApiHelper.deployApp unless appDataIsEmpty reports it empty.
 */
package com.drarenor.athena.athena_deployer_service.publish;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.application.CollectionDomain;
import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athena_deployer_service.domain.deploy.PublishEntity;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppReqDto;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@Slf4j
public class SubPagePublish extends BaseCustomPublishService implements CustomPublish {

    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String compileVersion = customPublishParam.getCompileVersion();
        String deployVersion = customPublishParam.getDeployVersion();

        // Keeps only entities of type "subPage". The other types in the list contribute nothing
        // here.
        List<Object> pkValueList = publishEntityList.stream()
                .filter(publishEntity -> "subPage".equals(publishEntity.getType()))
                .map(PublishEntity::getPkValue)
                .collect(Collectors.toList());

        CollectionDomain collectionDomain = new CollectionDomain()
                .setCollection("Activity")
                .setPrimaryKey("code");
        String path = compileDataDirector.getPath();

        DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);
        // Cypher lines are selected by code from the compiled Activity data, using both the
        // compile version and the deploy version.
        List<String> cyphers = super.collectNeo4jData(
                collectionDomain, path, compileVersion, deployVersion, pkValueList);
        deployAppReqDto.setSinglePublishNeo4jData(cyphers, pkValueList, collectionDomain);

        // The variable is replaced only after the Activity domain has already been passed to
        // setSinglePublishNeo4jData. The Mongo step gets its own domain: database
        // knowledgegraphSystem, collection activityConfigs, key code.
        collectionDomain = new CollectionDomain()
                .setDatabaseName("knowledgegraphSystem")
                .setCollection("activityConfigs")
                .setPrimaryKey("code");
        List<JSONObject> mongoData = super.collectMongoData(collectionDomain, path, compileVersion, pkValueList);
        deployAppReqDto.setSinglePublishMongoData(mongoData, pkValueList, collectionDomain);

        // If neither the cypher nor the Mongo step added app data, the method returns without a
        // deploy call.
        if (deployAppReqDto.appDataIsEmpty()) {
            return;
        }
        kmApiHelper.deployApp(deployAppReqDto, customPublishParam.getCurrentUser().getTenantId());
    }
}

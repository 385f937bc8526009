/*
 * Publishes compiled Action data. It keeps the publish entities of type "action", turns their keys
 * into Cypher statements through the base class, and in "new" publish mode sends them in one
 * deploy request. The request goes out under the current user's tenant.
 */
package com.drarenor.athena.athena_deployer_service.publish;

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
public class ActionPublish extends BaseCustomPublishService implements CustomPublish {

    /**
     * publish 带有编译物的 Action
     *
     * @param customPublishParam
     */
    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam)  {
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();
        String deployVersion = customPublishParam.getDeployVersion();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String compileVersion = customPublishParam.getCompileVersion();
        // The constant is on the left of "action".equals, so an entity whose type is null is
        // skipped and does not throw.
        List<Object> pkValueList = publishEntityList.stream().filter(publishEntity -> "action".equals(publishEntity.getType()))
                .map(publishEntity -> publishEntity.getPkValue()).collect(Collectors.toList());

        // Action records are found in the "Action" collection and keyed by actionId, which is the
        // field the pk values are matched against.
        CollectionDomain collectionDomain = new CollectionDomain().setPrimaryKey("actionId").setCollection("Action");

        String path = compileDataDirector.getPath();
        // In any other publish mode nothing is collected or sent.
        if ("new".equals(customPublishParam.getPublishMode())) {
            DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);

            List<String> cyphers = super.collectNeo4jData(collectionDomain, path, compileVersion, deployVersion, pkValueList);
            deployAppReqDto.setSinglePublishNeo4jData(cyphers, pkValueList, collectionDomain);
            // If no Cypher data matched the keys, no deploy request is sent to km.
            if (deployAppReqDto.appDataIsEmpty()) {
                return;
            }
            kmApiHelper.deployApp(deployAppReqDto, customPublishParam.getCurrentUser().getTenantId());
        }
    }
}

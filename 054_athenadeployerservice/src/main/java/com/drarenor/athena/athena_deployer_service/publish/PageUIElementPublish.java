/*
 * Publishes compiled pageUIElement data for the DataEntry and subPage entities of a publish
 * request. It keeps only entities of those two types and uses their bare pkValues as keys. It
 * loads the pageUIElement collection description from the compile directory and sets its primary
 * key to activityId. In "new" mode it collects the matching records into a DeployAppReqDto and
 * sends it to KM under the current user's tenant id.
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
public class PageUIElementPublish extends BaseCustomPublishService implements CustomPublish {


    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();
        // Type matching is exact and case-sensitive, and getType() is the receiver of equals, so
        // an entity with a null type throws NullPointerException here.
        List<PublishEntity> relatedEntityList = publishEntityList.stream().filter(publishEntity -> publishEntity.getType().equals("DataEntry") || publishEntity.getType().equals("subPage"))
                .collect(Collectors.toList());
        String deployVersion = customPublishParam.getDeployVersion();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String compileVersion = customPublishParam.getCompileVersion();
        String application = customPublishParam.getApplication();
        List<Object> namespacePathList = relatedEntityList.stream()
                .map(relatedEntity -> relatedEntity.getPkValue())
                .collect(Collectors.toList());
        CollectionDomain collectionDomain = super.getCollectionDomainFromCompile(compileDataDirector, compileVersion, "pageUIElement");
        // This is set after loading, so it replaces whatever primary key came from the compile
        // data for the rest of this publish.
        collectionDomain.setPrimaryKey("activityId");
        String path = compileDataDirector.getPath();

        // "new".equals tolerates a null mode; every mode other than "new" ends the method without
        // any effect.
        if ("new".equals(customPublishParam.getPublishMode())) {
            DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);

            List<JSONObject> mongoData = super.collectMongoData(collectionDomain, path, compileVersion, namespacePathList);
            // 单独发布数据
            deployAppReqDto.setSinglePublishMongoData(mongoData, namespacePathList, collectionDomain);
            // No KM call is made when nothing was collected for these keys.
            if (deployAppReqDto.appDataIsEmpty()) {
                return;
            }
            kmApiHelper.deployApp(deployAppReqDto, customPublishParam.getCurrentUser().getTenantId());
        }
    }
}

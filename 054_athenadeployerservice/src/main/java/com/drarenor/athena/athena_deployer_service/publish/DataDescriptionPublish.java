/*
 * Publishes the selected data descriptions in "new" mode. The keys of entities typed
 * "dataDescription" pick records out of the compiled output. The collection settings also come
 * from that compiled data. The matching Mongo data is wrapped in one deploy request and sent to
 * kmApiHelper under the current user's tenant.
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

/**
 * 数据描述发布
 */
@Slf4j
@Service
public class DataDescriptionPublish extends BaseCustomPublishService implements CustomPublish{
    @Autowired
    private DeployerServiceDesignerApiHelper designerApiHelper;

    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();
        String deployVersion = customPublishParam.getDeployVersion();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String application = customPublishParam.getApplication();
        String compileVersion = customPublishParam.getCompileVersion();

        // Only entities typed "dataDescription" supply keys. For example, entities
        // [dataDescription:A, dataState:B] give [A]. A null type is tolerated here because equals
        // is called on the literal.
        List<Object> pkValueList = publishEntityList.stream()
                .filter(publishEntity -> "dataDescription".equals(publishEntity.getType()))
                .map(publishEntity -> publishEntity.getPkValue()).collect(Collectors.toList());
        AthenaUser currentUser = customPublishParam.getCurrentUser();
        // The collection name, database and key field are read from the compiled data for
        // "dataDescription" rather than set here.
        CollectionDomain collectionDomain = getCollectionDomainFromCompile(compileDataDirector,compileVersion, "dataDescription");
        String path = compileDataDirector.getPath();
        // Other publish modes do nothing, although the keys and collection domain above are still
        // computed first.
        if ("new".equals(customPublishParam.getPublishMode())) {
            DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);
            List<JSONObject> mongoData = this.collectMongoData(collectionDomain, path, compileVersion, pkValueList);
            deployAppReqDto.setSinglePublishMongoData(mongoData, pkValueList, collectionDomain);
            // An empty request skips the deploy call entirely.
            if (deployAppReqDto.appDataIsEmpty()) {
                return;
            }
            kmApiHelper.deployApp(deployAppReqDto,customPublishParam.getCurrentUser().getTenantId());
        }
    }
}

/*
 * Publishes compiled activity data for entities of type task_activity. In "new" mode the matching
 * documents are read from the compile output and sent to the KM service in one deploy request. In
 * any other mode the documents for the deploy version are rewritten directly, deleting the old
 * ones before inserting from the compile files.
 */
package com.drarenor.athena.athena_deployer_service.publish;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.application.CollectionDomain;
import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athena_deployer_service.domain.deploy.PublishEntity;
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
public class TaskActivityPublish extends BaseCustomPublishService implements CustomPublish {
    @Autowired
    private DeployerServiceDesignerApiHelper designerApiHelper;
    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();

        String deployVersion = customPublishParam.getDeployVersion();
        //产出数据的路径
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String compileVersion = customPublishParam.getCompileVersion();
        String application = customPublishParam.getApplication();
        customPublishParam.getCurrentUser();
        String path = compileDataDirector.getPath();
        // Comparing with the literal first lets entities whose type is null be skipped; the
        // filtered primary keys choose which activity records are touched.
        List<Object> pkValueList = publishEntityList.stream().filter(publishEntity -> "task_activity".equals(publishEntity.getType())).map(PublishEntity::getPkValue).collect(Collectors.toList());
        CollectionDomain collectionDomain = getCollectionDomainFromCompile(compileDataDirector, compileVersion, "activity");
        if (!"new".equals(customPublishParam.getPublishMode())) {
            // Delete runs before insert, so the insert writes into a set of keys already cleared
            // for this deploy version.
            super.deleteMongoData(collectionDomain,deployVersion,pkValueList);
            super.insertMongoDataWithCompileFile(collectionDomain,application,path,compileVersion,deployVersion,pkValueList);
        }else {
            DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);
            // Documents are read from the compile directory path for the same keys; the request
            // was built from customPublishParam just before.
            List<JSONObject> mongoData = super.collectMongoData(collectionDomain, path, compileVersion, pkValueList);
            deployAppReqDto.setSinglePublishMongoData(mongoData,pkValueList,collectionDomain);
            // An empty request ends the method without a remote call.
            if (deployAppReqDto.appDataIsEmpty()){
                return ;
            }
            kmApiHelper.deployApp(deployAppReqDto,customPublishParam.getCurrentUser().getTenantId());
        }
    }


}

/*
 * Sends compiled task documents to the KM service in "new" publish mode. Primary keys of entities
 * typed "task" select records from the compile directory, which are added to one deploy request.
 * The request is sent under the current user's tenant only when it holds data, and other modes do
 * nothing here.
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

/**
 * 使用解析文件的方式产出发布的数据
 */
@Slf4j
@Service
public class TaskPublish extends BaseCustomPublishService implements CustomPublish {

    @Autowired
    private DeployerServiceDesignerApiHelper designerApiHelper;

    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();
        customPublishParam.getDeployVersion();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        customPublishParam.getApplication();
        String compileVersion = customPublishParam.getCompileVersion();
        customPublishParam.getCurrentUser();
        // Only "task" entities count; comparing with the literal first lets entities with a null
        // type be skipped rather than throw.
        List<Object> pkValueList = publishEntityList.stream().filter(publishEntity -> "task".equals(publishEntity.getType())).map(publishEntity -> publishEntity.getPkValue()).collect(Collectors.toList());
        // The collection description comes from the compile output for the "task" name and is used
        // both to read the data and in the request.
        CollectionDomain collectionDomain = getCollectionDomainFromCompile(compileDataDirector, compileVersion, "task");
        String path = compileDataDirector.getPath();
        if ("new".equals(customPublishParam.getPublishMode())) {
            DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);
            //new->创建
            List<JSONObject> mongoData = super.collectMongoData(collectionDomain, path, compileVersion, pkValueList);
            deployAppReqDto.setSinglePublishMongoData(mongoData,pkValueList,collectionDomain);
            // Nothing is sent when no data was collected for these keys.
            if (deployAppReqDto.appDataIsEmpty()){
                return ;
            }
            kmApiHelper.deployApp(deployAppReqDto,customPublishParam.getCurrentUser().getTenantId());
        }
    }

}

/*
 * Sends compiled variable definitions to the KM service for entities of type mechanism or
 * monitorRule. Their primary keys select documents from the compile output under the
 * VariableDefinition collection. In "new" mode these go into one deploy request, which is sent
 * under the current user's tenant only when it holds data; other modes do nothing here.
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
public class VariableDefinitionPublish extends BaseCustomPublishService implements CustomPublish {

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
        // Two entity types feed this collection; matching is exact and case-sensitive, and the
        // literal-first form skips null types.
        List<Object> pkValueList = publishEntityList.stream().filter(publishEntity ->
                                                                             "mechanism".equals(publishEntity.getType())||
                                                                             "monitorRule".equals(publishEntity.getType())
                                                                     ).map(publishEntity -> publishEntity.getPkValue()).collect(Collectors.toList());
        // Collection details are derived from the compile directory and version for the
        // "VariableDefinition" name, then reused both to read data and in the request.
        CollectionDomain collectionDomain = getCollectionDomainFromCompile(compileDataDirector, compileVersion,"VariableDefinition");
        String path = compileDataDirector.getPath();
        if ("new".equals(customPublishParam.getPublishMode())){
            DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);
            //new->创建
            List<JSONObject> mongoData = super.collectMongoData(collectionDomain, path, compileVersion, pkValueList);
            // The documents, the keys that chose them and the collection description are all
            // handed to the request together.
            deployAppReqDto.setSinglePublishMongoData(mongoData,pkValueList,collectionDomain);
            // No remote call is made when nothing was collected.
            if (deployAppReqDto.appDataIsEmpty()){
                return ;
            }
            kmApiHelper.deployApp(deployAppReqDto,customPublishParam.getCurrentUser().getTenantId());
        }
    }

}

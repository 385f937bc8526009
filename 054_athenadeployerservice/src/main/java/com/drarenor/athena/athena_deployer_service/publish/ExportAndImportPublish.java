/*
 * Publishes export-and-import configuration records that were chosen as DataEntry entities.
 * publishWithCompile takes their pk values and gets the exportAndImportConfig collection
 * description from the compile output, with its primary key forced to code. It collects the
 * matching compiled records through the base class and sends them in one deployApp call under the
 * current user's tenant. Unlike the other publishers in this package, it does not check the
 * publish mode.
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

@Slf4j
@Service
public class ExportAndImportPublish extends BaseCustomPublishService implements CustomPublish {
    public ExportAndImportPublish() {
    }
    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();
        //筛选type为DataEntry的数据
        List<PublishEntity> relatedEntityList = publishEntityList.stream().filter(publishEntity -> publishEntity.getType().equals("DataEntry")).collect(Collectors.toList());
		File compileDataDirector = customPublishParam.getCompileDataDirector();
        String compileVersion = customPublishParam.getCompileVersion();;
        // Holds the DataEntry entities' pk values unchanged and in request order.
        List<Object> namespacePathList = relatedEntityList.stream().map(relatedEntity -> relatedEntity.getPkValue()).collect(Collectors.toList());
        CollectionDomain collectionDomain = getCollectionDomainFromCompile(compileDataDirector, compileVersion, "exportAndImportConfig");
        // Overrides whatever primary key the compile output named, so the pk values are keyed on
        // code.
        collectionDomain.setPrimaryKey("code");
        String path = compileDataDirector.getPath();
        DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);
        List<JSONObject> mongoData = super.collectMongoData(collectionDomain, path, compileVersion,
            namespacePathList);

        deployAppReqDto.setSinglePublishMongoData(mongoData, namespacePathList, collectionDomain);
        // An empty payload returns before any call to the knowledge service.
        if (deployAppReqDto.appDataIsEmpty()) {
            return;
        }
        // to km
        this.kmApiHelper.deployApp(deployAppReqDto, customPublishParam.getCurrentUser().getTenantId());
    }


}

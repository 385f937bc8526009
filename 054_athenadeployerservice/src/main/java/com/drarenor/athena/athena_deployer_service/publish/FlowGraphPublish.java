/*
 * Publishes the flowGraph records of a custom publish request, then their task records, each batch
 * in its own deployApp call to the knowledge service under the current user's tenant. Both steps
 * share one collection description taken from the compile output for flowGraph. The first step
 * uses that description's primary key as given. The second switches the key to namespacePath and
 * keys tasks by type and pk value. Both steps run only in the "new" publish mode.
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
 * 流程自定义发布
 */
@Slf4j
@Service
public class FlowGraphPublish extends BaseCustomPublishService implements CustomPublish{

    @Autowired
    private DeployerServiceDesignerApiHelper designerApiHelper;

    public FlowGraphPublish() {
    }
    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();
        String deployVersion = customPublishParam.getDeployVersion();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String compileVersion = customPublishParam.getCompileVersion();;
        String application = customPublishParam.getApplication();
        AthenaUser currentUser = customPublishParam.getCurrentUser();
        String path = compileDataDirector.getPath();
        //筛选flowGraph
        List<Object> pkValueList = publishEntityList.stream().filter(publishEntity -> "flowGraph".equals(publishEntity.getType())).map(publishEntity -> publishEntity.getPkValue()).collect(Collectors.toList());


        // Both steps share this object, and the primary-key change below alters it, so the
        // flowGraph step has to run before that change.
        CollectionDomain collectionDomain = getCollectionDomainFromCompile(compileDataDirector, compileVersion, "flowGraph");
        if ("new".equals(customPublishParam.getPublishMode())) {
            DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam); 
            List<JSONObject> mongoData = super.collectMongoData(collectionDomain, path, compileVersion,
                    pkValueList);
            deployAppReqDto.setSinglePublishMongoData(mongoData,pkValueList,collectionDomain);
            if (!deployAppReqDto.appDataIsEmpty()) {
                // The task step below runs whether or not the flowGraph step had data.
                //to km
                this.kmApiHelper.deployApp(deployAppReqDto, customPublishParam.getCurrentUser().getTenantId());
            }
        }

        //发布FlowGraph下面的task
        List<PublishEntity> relatedEntityList = publishEntityList.stream().filter(publishEntity -> publishEntity.getType().equals("task")).collect(Collectors.toList());
        // Each key joins the type and the pk value with an ampersand, so a task with pk value T01
        // gives task&T01.
        List<Object> namespacePathList = relatedEntityList.stream().map(relatedEntity -> relatedEntity.getType()+"&"+relatedEntity.getPkValue()).collect(Collectors.toList());

        // Changes the shared description in place, so any later use of collectionDomain sees
        // namespacePath as the key.
        collectionDomain.setPrimaryKey("namespacePath");
        if ("new".equals(customPublishParam.getPublishMode())) {
            DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);
            List<JSONObject> mongoData1 = super.collectMongoData(collectionDomain, path, compileVersion,
                    namespacePathList);
            deployAppReqDto.setSinglePublishMongoData(mongoData1,namespacePathList,collectionDomain);
            // An empty task payload returns without a second call. Since this is the last step,
            // nothing else is skipped.
            if (deployAppReqDto.appDataIsEmpty()) {
                return;
            }
            //to km
            this.kmApiHelper.deployApp(deployAppReqDto, customPublishParam.getCurrentUser().getTenantId());
        }


    }


}

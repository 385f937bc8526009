/*
 * Publishes the application-level relation record when the publish mode is "new". The application
 * name is the only key. The inherited collectMongoData reads the matching records from the
 * compiled output directory. They go into a DeployAppReqDto, which kmApiHelper sends under the
 * current user's tenant.
 */
package com.drarenor.athena.athena_deployer_service.publish;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.application.CollectionDomain;
import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppReqDto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ApplicationRelationPublish extends BaseCustomPublishService implements CustomPublish {
    @Autowired
    private MongoTemplate mongoTemplate;

    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        String application = customPublishParam.getApplication();
        String deployVersion = customPublishParam.getDeployVersion();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String compileVersion = customPublishParam.getCompileVersion();
        String path = compileDataDirector.getPath();
        // Only "new" mode does anything. Any other mode, including null, returns without a call,
        // because equals is called on the literal.
        if ("new".equals(customPublishParam.getPublishMode())) {
            AthenaUser currentUser = customPublishParam.getCurrentUser();
            // The record is looked up by its namespace field in a fixed collection and database,
            // so the one-element key list below selects this application's relation data.
            CollectionDomain collectionDomain = new CollectionDomain().setPrimaryKey("athena_namespace").setCollection("applicationRelation").setDatabaseName("knowledgegraphSystem");
            List<Object> pkValueList = new ArrayList<>();
            pkValueList.add(application);
            DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);
            List<JSONObject> mongoData = super.collectMongoData(collectionDomain, path, compileVersion, pkValueList);
            deployAppReqDto.setSinglePublishMongoData(mongoData, pkValueList, collectionDomain);
            // If nothing was collected for the key, no remote deploy call is made.
            if (deployAppReqDto.appDataIsEmpty()) {
                return;
            }
            kmApiHelper.deployApp(deployAppReqDto, currentUser.getTenantId());
        }
    }
}

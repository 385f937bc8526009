/*
 * Builds one deploy request for the remote KM service from compiled tag data. Entities of type
 * task, DataEntry or Statement become "type&pk" keys, which select graph statements for the Tag,
 * Language and RelatedObject collections and then taggingData documents from the compile
 * directory. The request is sent only in "new" mode and only when it holds data.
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

import org.springframework.stereotype.Service;

@Service
public class TagPublish extends BaseCustomPublishService implements CustomPublish {

    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();
        // Only these three entity types take part, matched by exact, case-sensitive type strings;
        // every other published entity is left out of tag publishing.
        List<PublishEntity> relatedEntityList =  publishEntityList.stream().filter(publishEntity -> publishEntity.getType().equals("task") || publishEntity.getType().equals("DataEntry") || publishEntity.getType().equals("Statement")).collect(Collectors.toList());
        String deployVersion = customPublishParam.getDeployVersion();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String compileVersion = customPublishParam.getCompileVersion();
        customPublishParam.getApplication();
        // Each key joins type and primary key with "&", so an entity of type "task" with key "T1"
        // becomes "task&T1"; these keys are what the namespacePath primary key set below is
        // matched against.
        List<Object> namespacePathList = relatedEntityList.stream().map(relatedEntity -> relatedEntity.getType() + "&" + relatedEntity.getPkValue()).collect(Collectors.toList());
        CollectionDomain collectionDomain = new CollectionDomain()
                .setCollection("Tag")
                .setPrimaryKey("namespacePath");
        String path = compileDataDirector.getPath();
        if ("new".equals(customPublishParam.getPublishMode())) {
            DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);
            //new->创建
            List<String> cqlList = collectNeo4jData(collectionDomain, path, compileVersion, deployVersion, namespacePathList);
            deployAppReqDto.setSinglePublishNeo4jData(cqlList,namespacePathList,collectionDomain);

            // The one CollectionDomain instance is changed before each collect call, so each call
            // reads the collection name set just before it; reordering these steps changes which
            // data lands in which batch.
            collectionDomain.setCollection("Language");
            cqlList = collectNeo4jData(collectionDomain, path, compileVersion, deployVersion, namespacePathList);
            deployAppReqDto.setSinglePublishNeo4jData(cqlList,namespacePathList,collectionDomain);

            collectionDomain.setCollection("RelatedObject");
            cqlList = collectNeo4jData(collectionDomain, path, compileVersion, deployVersion, namespacePathList);
            deployAppReqDto.setSinglePublishNeo4jData(cqlList,namespacePathList,collectionDomain);
            //发布mongoDb的数据
            collectionDomain.setCollection("taggingData")
                    .setDatabaseName("tagSystem");
            // The document batch reuses the same keys and carries the tagSystem database name set
            // on the shared domain object just above.
            List<JSONObject> mongoData = collectMongoData(collectionDomain, path, compileVersion, namespacePathList);
            deployAppReqDto.setSinglePublishMongoData(mongoData,namespacePathList,collectionDomain);
            // When none of the four batches collected anything, the method returns without calling
            // the remote service.
            if (deployAppReqDto.appDataIsEmpty()){
                return ;
            }
            kmApiHelper.deployApp(deployAppReqDto,customPublishParam.getCurrentUser().getTenantId());
        }
    }

}

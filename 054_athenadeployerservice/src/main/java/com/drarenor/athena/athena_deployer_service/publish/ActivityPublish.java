/*
 * Publishes the compiled activity records that belong to the flow graphs being published. Each
 * flowGraph entity's pk becomes a namespace path, and that path selects its activity records from
 * the compiled Mongo data. In "new" publish mode the selected records go to km in one deploy
 * request under the current user's tenant.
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
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class ActivityPublish extends BaseCustomPublishService implements CustomPublish {

    @Autowired
    private DeployerServiceDesignerApiHelper designerApiHelper;

    /**
     * 发布activity
     * 1. 以发布的流程id过滤出相对应的activity
     * 2. 从mongob捞取对应的activity数据并加入到发布物
     * 3. 推送发布物给km并等待发布完成
     *
     * @param customPublishParam
     */
    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam)  {
        //过滤当前发布物需要处理的流程
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();
        // Only entities of type flowGraph are kept, and each entity's type must be non-null
        // because getType() is called on it directly.
        List<PublishEntity> relatedEntityList = publishEntityList.stream().filter(publishEntity ->
                publishEntity.getType().equals("flowGraph")
        ).collect(Collectors.toList());
        String deployVersion = customPublishParam.getDeployVersion();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String compileVersion = customPublishParam.getCompileVersion();
        String application = customPublishParam.getApplication();
        AthenaUser currentUser = customPublishParam.getCurrentUser();
        //构造namespacPath
        List<Object> namespacePathList = new ArrayList<>();
        for(PublishEntity relatedEntity:relatedEntityList){
            // A flow graph with pk "g1" gives the key "flowGraph&g1", which must equal the
            // namespacePath stored on its activity records.
            String namespacePath = "flowGraph"+ "&"+relatedEntity.getPkValue();
            namespacePathList.add(namespacePath);
        }
        // The "activity" collection domain is read from the compiled data for this compile
        // version.
        CollectionDomain collectionDomain = getCollectionDomainFromCompile(compileDataDirector, compileVersion, "activity");
        //模拟物的activity以namespacepath作为主键
        collectionDomain.setPrimaryKey("namespacePath");

        String path = compileDataDirector.getPath();
        if ("new".equals(customPublishParam.getPublishMode())) {
            DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);
            // Only activity records whose namespacePath is in the list are returned, so each flow
            // graph brings only its own activities.
            List<JSONObject> mongoData = super.collectMongoData(collectionDomain, path, compileVersion, namespacePathList);
            deployAppReqDto.setSinglePublishMongoData(mongoData,namespacePathList, collectionDomain);
            // If the flow graphs have no activity data, nothing is deployed.
            if (deployAppReqDto.appDataIsEmpty()) {
                return;
            }
            kmApiHelper.deployApp(deployAppReqDto, customPublishParam.getCurrentUser().getTenantId());
        }
    }
}

/*
 * Publishes the data-entry and statement configurations from a compile. Each selected entity
 * becomes a namespace path, and that path is used as the key for the activityConfigs records taken
 * from the compiled Mongo data. In "new" publish mode the matching records are put into one deploy
 * request and sent to km under the current user's tenant.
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

@Service
@Slf4j
public class ActivityConfigsPublish extends BaseCustomPublishService implements CustomPublish {

    @Autowired
    private DeployerServiceDesignerApiHelper designerApiHelper;

    /**
     * 发布专案或平台的数据项定义及陈述定义节点
     * 1. 以发布的数据项id及陈述id过滤出相对应的配置项
     * 2. 从mongob捞取对应的配置项数据并加入到发布物
     * 3. 推送发布物给km并等待发布完成
     * @param customPublishParam
     */
    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        //过滤当前发布物需要处理的数据项及陈述设定项
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();
        // getType() is called on each entity, so every publish entity must have a non-null type
        // here.
        List<PublishEntity> relatedEntityList = publishEntityList.stream().filter(publishEntity ->
                publishEntity.getType().equals("DataEntry") || publishEntity.getType().equals("Statement")
        ).collect(Collectors.toList());
        String deployVersion = customPublishParam.getDeployVersion();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String compileVersion = customPublishParam.getCompileVersion();
        String application = customPublishParam.getApplication();
        AthenaUser currentUser = customPublishParam.getCurrentUser();
        //构造namespacPath
        List<Object> namespacePathList = relatedEntityList.stream().map(relatedEntity -> relatedEntity.getType() + "&" + relatedEntity.getPkValue()).collect(Collectors.toList());
        //源码库本板 查询对应 activityConfigs 的collection
        CollectionDomain collectionDomain = getCollectionDomainFromCompile(compileDataDirector, compileVersion, "activityConfigs");
        //模拟物的activityConfigs以namespacepath作为主键
        collectionDomain.setPrimaryKey("namespacePath");

        String path = compileDataDirector.getPath();
        if ("new".equals(customPublishParam.getPublishMode())) {
            DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);
            // Records are read from the compile directory path for the same compile version the
            // domain came from.
            List<JSONObject> mongoData = super.collectMongoData(collectionDomain, path, compileVersion, namespacePathList);
            deployAppReqDto.setSinglePublishMongoData(mongoData,namespacePathList, collectionDomain);
            // If no records matched, no request is sent, so an empty deploy never reaches km.
            if (deployAppReqDto.appDataIsEmpty()) {
                return;
            }
            kmApiHelper.deployApp(deployAppReqDto, customPublishParam.getCurrentUser().getTenantId());
        }
    }
}

/*
 * Publishes compiled pageView data for the task entities of a publish request, then runs a
 * template publish for the same tasks. The tasks are keyed two ways. For the pageView collection,
 * whose primary key is set to namespacePath, the keys are "type&pkValue" strings. For the template
 * publish they are bare pkValues. In "new" mode the matching pageView records go into a
 * DeployAppReqDto, which is sent to KM only if it holds app data. The template publish runs
 * afterwards in every mode, with the same collection description and compile directory path.
 */
package com.drarenor.athena.athena_deployer_service.publish;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.application.CollectionDomain;
import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athena_deployer_service.domain.deploy.PublishEntity;
import com.drarenor.athena.athena_deployer_service.http.designer.DeployerServiceDesignerApiHelper;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppReqDto;
import com.drarenor.athena.athena_deployer_service.util.TemplatePublishUtil;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class PageViewPublish extends BaseCustomPublishService implements CustomPublish {

    @Autowired
    private DeployerServiceDesignerApiHelper designerApiHelper;

    @Autowired
    private TemplatePublishUtil templatePublishUtil;

    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();
        // Only entities whose type is exactly "task" take part; a null type throws
        // NullPointerException because it is the receiver of equals.
        List<PublishEntity> relatedEntityList = publishEntityList.stream().filter(publishEntity -> publishEntity.getType().equals("task"))
                .collect(Collectors.toList());
        String deployVersion = customPublishParam.getDeployVersion();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String compileVersion = customPublishParam.getCompileVersion();
        String application = customPublishParam.getApplication();
        customPublishParam.getCurrentUser();
        // namespacePath 由 type&pkValue 拼成
        List<Object> namespacePathList = relatedEntityList.stream()
                .map(relatedEntity -> relatedEntity.getType() + "&" + relatedEntity.getPkValue())
                .collect(Collectors.toList());

        CollectionDomain collectionDomain = super.getCollectionDomainFromCompile(compileDataDirector, compileVersion, "pageView");
        // With this key, an entity of type "task" with pkValue "T01" is looked up and published as
        // "task&T01".
        collectionDomain.setPrimaryKey("namespacePath");
        String path = compileDataDirector.getPath();

        // Only "new" mode deploys to KM; other modes, including a null mode, go straight to the
        // template publish.
        if ("new".equals(customPublishParam.getPublishMode())) {
            DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);

            //将数据添加到mongoData中
            List<JSONObject> mongoData = super.collectMongoData(collectionDomain, path, compileVersion, namespacePathList);
            // 单独发布数据
            deployAppReqDto.setSinglePublishMongoData(mongoData, namespacePathList, collectionDomain);
            // The app deploy is skipped when no pageView data was collected; the template
            // publish below still runs.
            if (!deployAppReqDto.appDataIsEmpty()) {
                kmApiHelper.deployApp(deployAppReqDto, customPublishParam.getCurrentUser().getTenantId());
            }
        }

        // The template publish gets bare pkValues such as "T01", not the "task&T01" paths. It runs
        // even when nothing was deployed above.
        List<Object> pkValueList = relatedEntityList.stream().map(relatedEntity -> relatedEntity.getPkValue()).collect(Collectors.toList());
        templatePublishUtil.printTemplatePublish(customPublishParam, compileVersion, application, deployVersion, pkValueList, collectionDomain, path);
    }

}

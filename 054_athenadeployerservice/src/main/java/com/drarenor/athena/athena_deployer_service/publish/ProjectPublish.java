/*
 * Publishes the selected projects from a compiled data directory to the KM deploy endpoint. It
 * keeps only entities of type "project" and uses their primary-key values. It resolves the
 * compiled "project" collection and builds one DeployAppReqDto from the parameters. In "new" mode
 * it adds three things to that request: the matching project Mongo records, every record of the
 * compiled subApproveConditionDropDown file if that file exists, and a tenantProductRelation job
 * that links each project code to the current tenant. The request is sent through
 * kmApiHelper.deployApp unless appDataIsEmpty reports it empty. In other publish modes no request
 * is sent.
 */
package com.drarenor.athena.athena_deployer_service.publish;

import cn.hutool.core.io.FileUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.application.CollectionDomain;
import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athena_deployer_service.domain.deploy.PublishEntity;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athena_deployer_service.http.designer.DeployerServiceDesignerApiHelper;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppReqDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.KmSingleModuleJobDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.KmSingleModuleParamDto;
import com.drarenor.athena.athena_deployer_service.util.SafeFileUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@Slf4j
public class ProjectPublish extends BaseCustomPublishService implements CustomPublish {
    @Autowired
    private DeployerServiceDesignerApiHelper designerApiHelper;

    @Autowired
    private MongoTemplate mongoTemplate;

    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();
        String deployVersion = customPublishParam.getDeployVersion();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String application = customPublishParam.getApplication();
        String compileVersion = customPublishParam.getCompileVersion();
        AthenaUser currentUser = customPublishParam.getCurrentUser();

        //找出发布的项目
        List<Object> pkValueList = publishEntityList.stream()
                .filter(publishEntity -> "project".equals(publishEntity.getType()))
                .map(publishEntity -> publishEntity.getPkValue())
                .collect(Collectors.toList());

        // Resolves the CollectionDomain for the compiled "project" data through the base service.
        // collectMongoData later uses it together with pkValueList to pick the project records.
        CollectionDomain collectionDomain = getCollectionDomainFromCompile(compileDataDirector, compileVersion, "project");
        String path = compileDataDirector.getPath();
        // One request object collects all data added below, so the project records, the dropdown
        // records and the relation docs all travel in a single deployApp call.
        DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);

        //发布模式为new时 发布项目及子审批条件下拉的mongo数据
        if ("new".equals(customPublishParam.getPublishMode())) {
            List<JSONObject> mongoData = super.collectMongoData(collectionDomain, path, compileVersion, pkValueList);
            deployAppReqDto.setSinglePublishMongoData(mongoData, pkValueList, collectionDomain);

            // Builds the path
            // <compileDir>/knowledgegraphSystem/subApproveConditionDropDown/<compileVersion>.json.
            // For example, compileVersion "v3" gives .../subApproveConditionDropDown/v3.json.
            String subApproveConditionDropDownPath = path + File.separator + "knowledgegraphSystem" + File.separator + "subApproveConditionDropDown"
                    + File.separator + compileVersion + ".json";
            File subApproveConditionDropDownFile = SafeFileUtils.createFile(subApproveConditionDropDownPath);
            // The dropdown file is optional. When it is absent, no dropdown data is added and the
            // project data is still published.
            if (subApproveConditionDropDownFile.exists()) {
                CollectionDomain subApproveConditionDropDownCollectionDomain = new CollectionDomain()
                        .setDatabaseName("knowledgegraphSystem")
                        .setCollection("subApproveConditionDropDown")
                        .setPrimaryKey("code");
                // Reads the file as UTF-8 with one JSON object per line. Every line is published
                // without filtering by the selected projects. The key list is each line's "code"
                // value, which matches the primary key "code" set just above.
                List<String> data = FileUtil.readLines(subApproveConditionDropDownFile, Charset.forName("utf-8"));
                List<JSONObject> subMongoData = data.stream().map(s -> JSONObject.parseObject(s)).collect(Collectors.toList());
                List<Object> codeList = subMongoData.stream().map(e -> e.get("code")).collect(Collectors.toList());
                deployAppReqDto.setSinglePublishMongoData(subMongoData, codeList, subApproveConditionDropDownCollectionDomain);
            }

        }

        if ("new".equals(customPublishParam.getPublishMode())) {
            //操作mongo tenantProductRelation
            KmSingleModuleJobDto kmSingleModuleJobDto = new KmSingleModuleJobDto();
            kmSingleModuleJobDto.setDb("datamap");
            kmSingleModuleJobDto.setTable("tenantProductRelation");
            // An empty key map is added as the job's only key. The shown code puts no fields into
            // it.
            Map<String, Object> key = new HashMap<>();
            kmSingleModuleJobDto.getKeys().add(key);
            deployAppReqDto.getJobList().add(kmSingleModuleJobDto);
            KmSingleModuleParamDto.MongoParamData mongoParamData = new KmSingleModuleParamDto.MongoParamData();
            mongoParamData.setDb("datamap");
            mongoParamData.setCol("tenantProductRelation");
            // Adds one relation doc per selected project. For example, projects P1 and P2 for
            // tenant T give two docs: {tenantId:T, objectType:"project", objectCode:P1} and the
            // same doc with objectCode P2.
            for (Object pkValue : pkValueList) {
                Map<String, Object> map = new HashMap<>();
                map.put("tenantId", currentUser.getTenantId());
                map.put("objectType", "project");
                map.put("objectCode", pkValue);
                mongoParamData.getDocs().add(map);
            }
            // The Mongo param data is attached only when at least one project was selected. The
            // tenantProductRelation job is still in jobList either way.
            if (!CollectionUtils.isEmpty(mongoParamData.getDocs())) {
                deployAppReqDto.getAppData().getMongoData().add(mongoParamData);
            }
            // Returns before the remote call when appDataIsEmpty reports that no app data was
            // collected.
            if (deployAppReqDto.appDataIsEmpty()) {
                return;
            }
            // The deploy is issued under the current user's tenant id.
            kmApiHelper.deployApp(deployAppReqDto, customPublishParam.getCurrentUser().getTenantId());
        }
    }

}

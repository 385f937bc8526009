/*
 * Publishes the dataView records chosen in a custom publish request to the knowledge service, then
 * logs a publish record for each tenant. publishWithCompile keeps the request entities of type
 * dataView and loads their compiled records through the base class's collectMongoData. It lifts
 * each record's nested dataView object to the top level and sends the batch with
 * kmApiHelper.deployApp under the current user's tenant. Only the "new" publish mode does
 * anything. After the deploy returns, each record is logged through AsyncService for every tenant
 * in the request.
 */
package com.drarenor.athena.athena_deployer_service.publish;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import com.drarenor.athena.athena_deployer_service.domain.application.CollectionDomain;
import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athena_deployer_service.domain.deploy.PublishEntity;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppReqDto;
import com.drarenor.athena.athena_deployer_service.service.deploy.AsyncService;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Slf4j
@Service
public class DataViewPublish extends BaseCustomPublishService implements CustomPublish {
    @Autowired
    private MongoTemplate mongoTemplate;
    @Autowired
    private AsyncService asyncService;
    /**
     * Environment mode from configuration, passed as the second argument of every publish record
     * written below.
     */
    @Value("${envMode}")
    private String envMode;


    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String compileVersion = customPublishParam.getCompileVersion();;
        List<TenantUser> tenantUsers = customPublishParam.getTenantUsers();
        AthenaUser currentUser = customPublishParam.getCurrentUser();
        //筛选type是dataView的
        List<Object> pkValueList = publishEntityList.stream().filter(publishEntity -> "dataView".equals(publishEntity.getType())).map(publishEntity -> publishEntity.getPkValue()).collect(Collectors.toList());
        String path = compileDataDirector.getPath();
        // Any other publish mode, or a request with no dataView entities, leaves the method
        // without a deploy or a record.
        if ("new".equals(customPublishParam.getPublishMode())) {
            DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam); 
            if (!CollectionUtils.isEmpty(pkValueList)){
                //组装CollectionDomain对象内容，databaseName 数据库名称，collection 集合名称，primaryKey 主键名称
                CollectionDomain collectionDomain = new CollectionDomain().setDatabaseName("knowledgegraphSystem")
                                                                            .setCollection("dataView")
                                                                            .setPrimaryKey("code");
                List<JSONObject> mongoData = super.collectMongoData(collectionDomain, path, compileVersion, pkValueList);
                for (JSONObject mongoDatum : mongoData) {
                    // 检查 mongoDatum 中是否包含 "dataView" 键，将其内容合并到 mongoDatum 中，并删除 "dataView" 键
                    if (mongoDatum.containsKey("dataView")) {
                        JSONObject dataView = mongoDatum.getJSONObject("dataView");
                        mongoDatum.remove("dataView");
                        // Nested keys overwrite top-level keys of the same name, so {code:a,
                        // dataView:{code:b, name:x}} becomes {code:b, name:x}.
                        for (Map.Entry<String, Object> stringObjectEntry : dataView.entrySet()) {
                            mongoDatum.put(stringObjectEntry.getKey(), stringObjectEntry.getValue());
                        }
                    }
                }
                // Flattening runs first, so both the payload and the code and productCode values
                // read for the records below see the lifted values.
                deployAppReqDto.setSinglePublishMongoData(mongoData,pkValueList,collectionDomain);
                // An empty payload ends the call before anything is deployed or recorded.
                if (deployAppReqDto.appDataIsEmpty()) {
                    return;
                }
                //发布本体底座,传递租户id
                this.kmApiHelper.deployApp(deployAppReqDto, customPublishParam.getCurrentUser().getTenantId());
                //为每个租户记录发布记录
                for (JSONObject dataView : mongoData) {
                    // Records are written only after deployApp returns, one for each pair of
                    // record and tenant: 2 dataViews and 3 tenants give 6 calls. A deploy that
                    // throws leaves no records.
                    for (TenantUser tenantUser : tenantUsers) {
                        asyncService.moduleAssignPublishRecord(tenantUser.getTenantId(), envMode, customPublishParam.getApplication(), dataView.getString("code"), "DATA_VIEW", dataView.getString("productCode"), null);
                    }
                }

            }
        }

    }



}

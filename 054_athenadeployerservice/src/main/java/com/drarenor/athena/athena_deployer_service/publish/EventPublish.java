/*
 * Publishes event templates from the compiled output to the knowledge service. publishWithCompile
 * first checks the compile data's allowCustomPublish flag; when that flag is true, or when the
 * publish mode is not "new", nothing is sent. Otherwise it reads
 * datamap/eventTemplate/<compileVersion>.json under the compile directory and treats each line as
 * one JSON event. It sends all of them, keyed by eventId, in one deployApp call under the current
 * user's tenant. The request's publish entity list is not used to choose events, so every event in
 * the file is sent.
 */
package com.drarenor.athena.athena_deployer_service.publish;

import cn.hutool.core.io.FileUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import com.drarenor.athena.athena_deployer_service.domain.application.CollectionDomain;
import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athena_deployer_service.domain.deploy.PublishEntity;
import com.drarenor.athena.athena_deployer_service.http.designer.DeployerServiceDesignerApiHelper;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppReqDto;
import com.drarenor.athena.athena_deployer_service.service.deploy.AsyncService;
import com.drarenor.athena.athena_deployer_service.util.SafeFileUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class EventPublish extends BaseCustomPublishService implements CustomPublish {
    @Autowired
    private MongoTemplate mongoTemplate;
    @Autowired
    private AsyncService asyncService;

    @Value("${envMode}")
    private String envMode;

    @Autowired
    private DeployerServiceDesignerApiHelper designerApiHelper;

    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String compileVersion = customPublishParam.getCompileVersion();;
        List<TenantUser> tenantUsers = customPublishParam.getTenantUsers();
        //判断是否为全量发布
        boolean allPublishFlag = false;
        JSONObject compileData = customPublishParam.getCompileData();
        // The null check on the key keeps getBoolean from yielding null and failing when unboxed
        // in the condition. A missing or false flag leaves allPublishFlag false.
        if(compileData!=null&&compileData.get("allowCustomPublish")!=null&&compileData.getBoolean("allowCustomPublish")){
            log.info("这个是全量发版，发布事件的方法");
            allPublishFlag = true;
        }
        String path = compileDataDirector.getPath();
        if ("new".equals(customPublishParam.getPublishMode())) {
            DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam); 
            // Built before the flag check. It names the datamap database, the eventTemplate
            // collection and the eventId primary key, which tag the payload.
            CollectionDomain collectionDomain = new CollectionDomain().setDatabaseName("datamap")
                                                                        .setCollection("eventTemplate")
                                                                        .setPrimaryKey("eventId");
            //to km
            //from datamap/eventTemplate/{compileVersion}.json取出对应数据作为mongoData
            if(!allPublishFlag) {
                File eventFile = SafeFileUtils.createFile(path + File.separator + "datamap" + File.separator + "eventTemplate" + File.separator + compileVersion + ".json");
                // A missing file ends the method with no call to the knowledge service.
                if (eventFile.exists()) {
                    List<String> data = FileUtil.readLines(eventFile, Charset.forName("utf-8"));
                    List<JSONObject> mongoData = data.stream().map(s -> JSONObject.parseObject(s)).collect(Collectors.toList());
                    // Keys follow the file's line order: lines {eventId:E1,...} and
                    // {eventId:E2,...} give pk values [E1, E2].
                    List<Object> pkValueList = mongoData.stream().map(o -> o.getString("eventId")).collect(Collectors.toList());
                    deployAppReqDto.setSinglePublishMongoData(mongoData, pkValueList, collectionDomain);
                    // An empty payload returns before the knowledge service is contacted.
                    if (deployAppReqDto.appDataIsEmpty()) {
                        return;
                    }
                    this.kmApiHelper.deployApp(deployAppReqDto, customPublishParam.getCurrentUser().getTenantId());
                    for (Object o : pkValueList) {
                    }
                }
            }
        }
    }



}

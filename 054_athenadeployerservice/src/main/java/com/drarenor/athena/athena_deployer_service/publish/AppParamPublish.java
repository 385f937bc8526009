/*
 * Deploys the datamap appParam records of a compiled application to km, and only in "new" publish
 * mode. It reads one JSON object per line from the appParam file for the compile version and uses
 * each record's application field as the key. It calls deployApp only when the file exists and the
 * request ends up holding data.
 */
package com.drarenor.athena.athena_deployer_service.publish;

import cn.hutool.core.io.FileUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.application.CollectionDomain;
import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppReqDto;
import com.drarenor.athena.athena_deployer_service.util.SafeFileUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class AppParamPublish extends BaseCustomPublishService implements CustomPublish {
    @Value("${envMode}")
    private String envMode;

    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String compileVersion = customPublishParam.getCompileVersion();
        String path = compileDataDirector.getPath();
        if ("new".equals(customPublishParam.getPublishMode())) {
            DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);
            // datamap.appParam
            CollectionDomain collectionDomain = new CollectionDomain().setDatabaseName("datamap").setCollection("appParam").setPrimaryKey("application");
            // If the file is missing, nothing is deployed and the method returns without error.
            File appParamFile = SafeFileUtils.createFile(path + File.separator + "datamap" + File.separator + "appParam" + File.separator + compileVersion + ".json");
            if (appParamFile.exists()) {
                List<String> data = FileUtil.readLines(appParamFile, Charset.forName("utf-8"));
                List<JSONObject> mongoData = data.stream().map(s -> JSONObject.parseObject(s)).collect(Collectors.toList());
                // Each record gives one key value in file order. For example, two lines with
                // application "A1" produce keys ["A1","A1"].
                List<Object> pkValueList = mongoData.stream().map(o -> o.getString("application")).collect(Collectors.toList());
                deployAppReqDto.setSinglePublishMongoData(mongoData, pkValueList, collectionDomain);
                // When the request holds no application data, the method returns without calling
                // km.
                if (deployAppReqDto.appDataIsEmpty()){

                    return;
                }
                kmApiHelper.deployApp(deployAppReqDto, customPublishParam.getCurrentUser().getTenantId());
            }
        }
    }
}

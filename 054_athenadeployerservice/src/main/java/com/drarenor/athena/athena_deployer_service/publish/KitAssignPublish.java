/*
 * Pushes kit-assignment sets to each tenant of a custom publish request and records each push.
 * publishWithCompile reads designer/kitAssign/<compileVersion>.json from the compile directory. It
 * keeps the lines whose code is among the request's kitAssign pk values and calls justKitPublish
 * for every pair of tenant and kit. justKitPublish points the kit's kitAssign object at the target
 * tenant and sends it through kmApiHelper.compileAndSaveSets on behalf of the current user's
 * tenant. It then logs a KIT_ASSIGN record through AsyncService. Nothing happens when the file is
 * missing.
 */
package com.drarenor.athena.athena_deployer_service.publish;

import cn.hutool.core.io.FileUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athena_deployer_service.domain.deploy.PublishEntity;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athena_deployer_service.http.km.KmApiHelper;
import com.drarenor.athena.athena_deployer_service.service.deploy.AsyncService;
import com.drarenor.athena.athena_deployer_service.util.SafeFileUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class KitAssignPublish extends BaseCustomPublishService implements CustomPublish {
    @Autowired
    private AsyncService asyncService;

    @Autowired
    private KmApiHelper kmApiHelper;


    @Value("${envMode}")
    private String envMode;


    @Autowired
    ModelDrivenPublish modelDrivenPublish;


    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String compileVersion = customPublishParam.getCompileVersion();
        AthenaUser currentUser = customPublishParam.getCurrentUser();
        List<Object> pkValueList = publishEntityList.stream().filter(publishEntity -> "kitAssign".equals(publishEntity.getType())).map(publishEntity -> publishEntity.getPkValue()).collect(Collectors.toList());
        String path = compileDataDirector.getPath();
        String token = customPublishParam.getAppToken();
        File modelFile = SafeFileUtils.createFile(path + File.separator + "designer" + File.separator + "kitAssign" + File.separator + compileVersion + ".json");
        List<TenantUser> tenantUsers = customPublishParam.getTenantUsers();
        if (modelFile.exists()) {
            List<String> data = FileUtil.readLines(modelFile, Charset.forName("utf-8"));
            // Each literal {athena_version} placeholder becomes 1.0 before parsing, so
            // "version":"{athena_version}" turns into "version":"1.0".
            data = data.stream().map(s -> s.replaceAll("\\{athena_version}", "1.0")).collect(Collectors.toList());
            // List.contains compares with equals against the code string, so only pk values that
            // are equal Strings select a line.
            List<JSONObject> kitData = data.stream().map(item -> JSON.parseObject(item, JSONObject.class)).filter(item -> pkValueList.contains(item.getString("code"))).collect(Collectors.toList());
            // Tenants form the outer loop: 2 tenants and 3 kits give 6 calls, grouped by tenant.
            for (TenantUser tenantUser : tenantUsers) {
                String targetTenantId = tenantUser.getTenantId();
                for (JSONObject jsonObject : kitData) {
                    // envMode fills the designerDomain parameter, so it becomes the publish
                    // record's second argument.
                    justKitPublish(targetTenantId, envMode, jsonObject, currentUser.getTenantId(),customPublishParam.getApplication());
                }
            }
        }
    }

    /**
     * Does nothing when data has no publishKitAssignInfo object; in that case no set is sent and
     * no record is written.
     */
    public void justKitPublish(String targetTenantId, String designerDomain, JSONObject data, String tenantId,String application) {
        String code = data.getString("code");
        JSONObject publishKitAssignInfo = data.getJSONObject("publishKitAssignInfo");
        if (Objects.nonNull(publishKitAssignInfo)) {
            JSONObject kitAssign = publishKitAssignInfo.getJSONObject("kitAssign");
            //替换targetTenantId
            kitAssign.put("targetTenantId", targetTenantId);
            // The kitAssign object is changed in place. When the same parsed kit is reused for the
            // next tenant, its targetTenantId is overwritten again before it is sent.
            List<JSONObject> sets = new ArrayList<>();
            sets.add(kitAssign);
            JSONObject body = new JSONObject();
            body.put("sets", sets);
            body.put("tenantId", tenantId);
            kmApiHelper.compileAndSaveSets(body);
            // The record is written only after compileAndSaveSets returns, so if that call throws
            // the tenant gets no record. The product code is passed as an empty string.
            asyncService.moduleAssignPublishRecord(targetTenantId, designerDomain, application, code, "KIT_ASSIGN", "", null);
        }
    }

}

/*
 * Publishes ad templates from a compile to the smart data service. It reads the compiled template
 * file one line at a time, restores the version placeholder, and keeps only the templates asked
 * for by id and tenant. Then it sends each one either to each tenant in its own tenant list or to
 * every tenant of the publish. An integration token for the current user's tenant is requested
 * once per template before that template is sent.
 */
package com.drarenor.athena.athena_deployer_service.publish;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.io.FileUtil;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athena_deployer_service.domain.deploy.PublishEntity;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athena_deployer_service.domain.template.AdTemplate;
import com.drarenor.athena.athena_deployer_service.http.deployer.DeployerApiHelper;
import com.drarenor.athena.athena_deployer_service.service.iam.IamService;
import com.drarenor.athena.athena_deployer_service.service.sd.SmartDataService;
import com.drarenor.athena.athena_deployer_service.util.SafeFileUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class AdTemplatePublish implements CustomPublish {

    @Autowired
    private SmartDataService smartDataService;

    @Autowired
    private DeployerApiHelper deployerApiHelper;

    @Autowired
    private IamService iamService;

    /**
     * 发布模版
     */
    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String compileVersion = customPublishParam.getCompileVersion();
        AthenaUser currentUser = customPublishParam.getCurrentUser();
        List<TenantUser> tenantUsers = customPublishParam.getTenantUsers();
        // These tenant ids are the targets for templates that have no tenant or are marked SYSTEM.
        List<String> tenantIds = tenantUsers.stream().map(t -> t.getTenantId()).collect(Collectors.toList());

        //需要推送的sd数据
        List<String> adTemplateIdList = publishEntityList.stream().filter(publishEntity -> "adTemplate".equals(publishEntity.getType())).map(publishEntity ->
                String.format("%s_%s", publishEntity.getPkValue(), publishEntity.getTenantId())).collect(Collectors.toList());

        //文件路径
        String path = compileDataDirector.getPath();
        // The file sits at athenadesigner/adTemplate/<compileVersion>.json under the compile
        // directory.
        File adTemplateFile = SafeFileUtils.createFile(path + File.separator + "athenadesigner" + File.separator + "adTemplate" + File.separator + compileVersion + ".json");
        // If there is no file for this compile version, the method does nothing.
        if (adTemplateFile.exists()) {
            //获取所有的文件行
            List<String> data = FileUtil.readLines(adTemplateFile, Charset.forName("utf-8"));
            //将{athena_version}替换回1.0
            data = data.stream().map(s -> s.replaceAll("\\{athena_version}", "1.0")).collect(Collectors.toList());
            //转换成AdTemplate对象
            List<AdTemplate> adTemplateList = data.stream().map(item -> JSON.parseObject(item, AdTemplate.class)).collect(Collectors.toList());
            //获得要发布的AdTemplate
            List<AdTemplate> needPublishAdTemplate = adTemplateList.stream().filter(adTemplate -> adTemplateIdList.contains(String.format("%s_%s", adTemplate.getId(), adTemplate.getTenantId()))).collect(Collectors.toList());
            //系统元数据
            List<AdTemplate> needPublishSysAdTemplate = new ArrayList<>();
            //uc元数据
            List<AdTemplate> needPublishUcAdTemplate = new ArrayList<>();

            //批量推送模版数据
            needPublishAdTemplate.forEach(adTemplate -> {
                String integrationToken = iamService.getIntegrationToken(currentUser.getTenantId());
                // A template with a tenant other than SYSTEM goes only to its own tenants, sent
                // with the last argument 1. A null tenant or SYSTEM goes to all publish tenants,
                // with 0.
                if (adTemplate.getTenantId()!=null && !adTemplate.getTenantId().equals("SYSTEM")){
                    // 元数据非系统并且物件租户id字段数据不为空的数据立即推送
                    //多租户上的元数据：按租户逐个推送
                    String[] ucTenantIdList = adTemplate.getTenantId().split(";");
                    for (String tenantId : ucTenantIdList) {
                        // Each call carries a single tenant, so every tenant gets its own request.
                        smartDataService.batchPublishV2(integrationToken, ListUtil.toList(tenantId), adTemplate, 1);
                    }
                    needPublishUcAdTemplate.add(adTemplate);
                }else{
                    //普通元数据
                    smartDataService.batchPublishV2(integrationToken, tenantIds, adTemplate, 0);
                    //系统元数据
                    needPublishSysAdTemplate.add(adTemplate);
                }
            });
        }
    }

}

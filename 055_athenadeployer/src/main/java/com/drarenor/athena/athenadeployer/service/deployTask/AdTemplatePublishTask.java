/*
 * Publishes the compiled ad templates for an application and also republishes them when an
 * environment is switched. createDeployTask packs the system list and the tenant-specific (uc)
 * list into a compressed parameter on a DeployTask. doDeployExecute later unpacks that parameter,
 * records the latest values, publishes each template and rewrites the application's
 * "adTemplateStopInfo" record with one entry per template and tenant. createSwitchTask reads the
 * source environment's "adTemplate" records, and doSwitchExecute republishes them into the target
 * environment and rewrites the same record. AdTemplateStopTask reads that record on the next run
 * to decide what to stop.
 */
package com.drarenor.athena.athenadeployer.service.deployTask;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployParamRecordDao;
import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.deploy.AdTemplatePublishParam;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamRecord;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;
import com.drarenor.athena.athenadeployer.domain.deploy.ParseCompileFileResult;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env;
import com.drarenor.athena.athenadeployer.dto.deployer.AdTemplatePublishInfoDto;
import com.drarenor.athena.athenadeployer.service.DeployServiceV3;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.DeployTaskTypeEnum;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.SwitchTaskTypeEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @description: 模板发版
 */
@Slf4j
@Component
public class AdTemplatePublishTask extends AbstractDeployTaskNode<DeployTask> {
    @Autowired
    private DeployServiceV3 deployServiceV3;
    /**
     * Set through the setter below; reads and writes the per-application, per-environment
     * "adTemplateStopInfo" record.
     */
    private DeployParamRecordDao deployParamRecordDao;

    @Autowired
    public void setDeployParamRecordDao(DeployParamRecordDao deployParamRecordDao) {
        this.deployParamRecordDao = deployParamRecordDao;
    }

    /**
     * Returns null, so no publish task is built, when the compile result has no templates of
     * either kind. Only the first ApplicationData is used, so get(0) throws if the list is empty.
     */
    @Override
    DeployTask createDeployTask(DeployParamV3 deployParam, ParseCompileFileResult parseCompileFileResult) {
        List<JSONObject> adTemplateList = parseCompileFileResult.getAdTemplateList();
        List<JSONObject> ucAdTemplateList = parseCompileFileResult.getUcAdTemplateList();
        ApplicationData applicationData = deployParam.getApplicationDataList().get(0);

        //如果adTemplateList和ucAdTemplateList都为空,不构造task
        if (!CollUtil.isNotEmpty(adTemplateList) && !CollUtil.isNotEmpty(ucAdTemplateList)) {
            return null;
        }
        DeployTask deployTask = initDeployTask(deployParam);
        AdTemplatePublishParma adTemplatePublishParma = new AdTemplatePublishParma();
        adTemplatePublishParma.setAdTemplateList(adTemplateList);
        adTemplatePublishParma.setUcAdTemplateList(ucAdTemplateList);
        adTemplatePublishParma.setApplication(applicationData.getApplication());
        adTemplatePublishParma.setTenantUsers(deployParam.getTenantUsers());
        adTemplatePublishParma.setEnv(deployParam.getEnv());
        //压缩数据，参数放入task持久化
        deployTask.compressSetPublishParam(adTemplatePublishParma);

        return deployTask;
    }

    /**
     * The environment named by envServiceId is the source whose "adTemplate" records are read; the
     * task itself targets deployParam.getEnv(). The method returns null when the source has no
     * such records.
     */
    @Override
    DeployTask createSwitchTask(DeployParamV3 deployParam) {
        ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
        Env env = getPublishEnv(applicationData.getApplication(), deployParam.getEnvServiceId());
        // "adTemplate" is the same type string that doDeployExecute passes to
        // recordLatestDeployParam, so this reads what the last publish in the source environment
        // recorded.
        List<DeployParamRecord> adTemplateList = deployServiceV4.queryDeployParamRecords(applicationData.getApplication(), env.getEnv(), "adTemplate", null);
        if (adTemplateList.isEmpty()) {
            return null;
        }
        DeployTask deployTask = initSwitchTask(deployParam);

        AdTemplateSwitchParam adTemplateSwitchParam = new AdTemplateSwitchParam();
        adTemplateSwitchParam.setApplication(applicationData.getApplication());
        adTemplateSwitchParam.setEnv(deployParam.getEnv());
        // The user is taken now and stored in the parameter, so doSwitchExecute uses the creating
        // user instead of reading AthenaUserLocal again.
        adTemplateSwitchParam.setUser(AthenaUserLocal.getUser());
        adTemplateSwitchParam.setTenantUsers(deployParam.getTenantUsers());
        // Each record's value is one template JSON object, which is later republished as-is.
        adTemplateSwitchParam.setAdTemplateList(adTemplateList.stream().map(DeployParamRecord::getValue).collect(Collectors.toList()));
        //压缩数据，参数放入task持久化
        deployTask.compressSetPublishParam(adTemplateSwitchParam);
        return deployTask;
    }

    @Override
    protected void doDeployExecute(DeployTask task) {
        log.info("AdTemplatePublishTask executing");

        // The anonymous TypeReference keeps the generic type, so the decompressed object comes
        // back as AdTemplatePublishParma.
        AdTemplatePublishParma adTemplatePublishParma = task.decompressGetPublishParam(new TypeReference<AdTemplatePublishParma>() {
        });
        List<JSONObject> adTemplateList = adTemplatePublishParma.getAdTemplateList();
        List<JSONObject> ucAdTemplateList = adTemplatePublishParma.getUcAdTemplateList();

        DeployParamRecord oldDeployParamRecord = deployParamRecordDao.selectOneByApplicationAndEnvAndType(
                task.getApplication(), task.getEnv(), "adTemplateStopInfo"
        );

        // If there is no stop record yet, one is inserted with no content, and the save at the end
        // then fills it in.
        if (oldDeployParamRecord == null) {
                oldDeployParamRecord = new DeployParamRecord()
                        .setApplication(task.getApplication())
                        .setEnv(task.getEnv())
                    .setType("adTemplateStopInfo");
            deployParamRecordDao.insert(oldDeployParamRecord);
        }

        //如果adTemplateList和ucAdTemplateList都为空,清空停发记录
        if (!CollUtil.isNotEmpty(adTemplateList) && !CollUtil.isNotEmpty(ucAdTemplateList)) {
            oldDeployParamRecord.setContent(new ArrayList<>());
        } else {
            String application = adTemplatePublishParma.getApplication();
            String env = adTemplatePublishParma.getEnv();
            List<TenantUser> tenantUsers = adTemplatePublishParma.getTenantUsers();
            //记录最后一次发版的值
            deployServiceV4.recordLatestDeployParam(application, env, task.getCompileDataCode(), "adTemplate", adTemplateList);
            deployServiceV4.recordLatestDeployParam(application, env, task.getCompileDataCode(), "ucAdTemplate", ucAdTemplateList);
            // The same helper handles both lists, because each template's own tenantId decides
            // whether it goes to all tenants or only to the ones it lists.
            adTemplatePublish(tenantUsers, env, adTemplateList);
            adTemplatePublish(tenantUsers, env, ucAdTemplateList);
            // The content saved below is the expanded per-tenant list that
            // AdTemplateStopTask.getNeedStopInfo later matches on id, tenantId and isCustom.
            List<AdTemplatePublishInfoDto> adTemplatePublishInfos = convertAdTemplatePublishInfoDto(tenantUsers, adTemplateList, ucAdTemplateList);
            oldDeployParamRecord.setContent(adTemplatePublishInfos);
        }
        deployParamRecordDao.save(oldDeployParamRecord);
    }

    /**
     * System templates are expanded over every tenant of the task and marked isCustom 0. Each uc
     * template is expanded over its own tenantId split on ";" and marked isCustom 1. For example,
     * tenantId "t1;t2" passes ["t1","t2"] with that single template to generatePublishRecord.
     */
    private List<AdTemplatePublishInfoDto> convertAdTemplatePublishInfoDto(List<TenantUser> tenantUsers, List<JSONObject> adTemplateList, List<JSONObject> ucAdTemplateList) {
        List<String> tenantIds = tenantUsers.stream().map(TenantUser::getTenantId).collect(Collectors.toList());
        List<AdTemplatePublishInfoDto> adTemplatePublishInfos = generatePublishRecord(tenantIds, adTemplateList);
        adTemplatePublishInfos.forEach(a -> {
            a.setIsCustom(0);
        });
        if (!ucAdTemplateList.isEmpty()) {
            for (JSONObject jsonObject : ucAdTemplateList) {
                List<AdTemplatePublishInfoDto> ucAdTemplatePublishInfos = generatePublishRecord(
                        Arrays.asList(jsonObject.getString("tenantId").split(";")), Arrays.asList(jsonObject));
                for (AdTemplatePublishInfoDto ucAdTemplatePublishInfo : ucAdTemplatePublishInfos) {
                    ucAdTemplatePublishInfo.setIsCustom(1);
                    adTemplatePublishInfos.add(ucAdTemplatePublishInfo);
                }
            }

        }
        return adTemplatePublishInfos;
    }


    /**
     * Republishes the switched templates as system-level (isCustom 0) with needRouterKey set, and
     * replaces the stop record's content with entries that carry only id and isCustom. No tenantId
     * is set, and the stop task clears tenantId on this list as well.
     */
    @Override
    protected void doSwitchExecute(DeployTask task) {
        AdTemplateSwitchParam adTemplateSwitchParam = task.decompressGetPublishParam(new TypeReference<AdTemplateSwitchParam>() {});
        List<JSONObject> adTemplateList = adTemplateSwitchParam.getAdTemplateList();
        String env = adTemplateSwitchParam.getEnv();
        AthenaUser user = adTemplateSwitchParam.getUser();
        List<TenantUser> tenantUsers = adTemplateSwitchParam.getTenantUsers();

        DeployParamRecord oldDeployParamRecord = deployParamRecordDao.selectOneByApplicationAndEnvAndType(
                task.getApplication(), task.getEnv(), "adTemplateStopInfo"
        );
        if (oldDeployParamRecord == null) {
            oldDeployParamRecord = new DeployParamRecord()
                    .setApplication(task.getApplication())
                    .setEnv(task.getEnv())
                    .setType("adTemplateStopInfo");
            deployParamRecordDao.insert(oldDeployParamRecord);
        }
        // The content is reset to a fresh list before the loop, so templates from the target's
        // previous stop info are not kept.
        List<AdTemplatePublishInfoDto> res = new ArrayList<>();
        oldDeployParamRecord.setContent(res);
        for (JSONObject adTemplate : adTemplateList) {
            AdTemplatePublishParam adTemplatePublishParam = new AdTemplatePublishParam();
            adTemplatePublishParam.setAdTemplate(adTemplate)
                    .setEnv(env)
                    .setCurrentUser(user)
                    .setTenantUsers(tenantUsers)
                    .setNeedRouterKey(true)
                    .setIsCustom(0);

            backendApiHelper.publishScDispatcherTemplate(adTemplatePublishParam);
            AdTemplatePublishInfoDto adTemplatePublishInfoDto = new AdTemplatePublishInfoDto();
            adTemplatePublishInfoDto.setId(adTemplate.getString("id"));
            adTemplatePublishInfoDto.setIsCustom(0);
            res.add(adTemplatePublishInfoDto);
        }
        deployParamRecordDao.save(oldDeployParamRecord);
    }

    /**
     * Publishes each template separately. A template whose tenantId is null or "SYSTEM" goes to
     * the passed tenants with isCustom 0. Any other value is treated as a ";"-separated tenant
     * list, for example "t1;t2" becomes two TenantUser entries, and is sent with isCustom 1.
     */
    protected void adTemplatePublish(List<TenantUser> tenantUsers, String env, List<JSONObject> adTemplateList) {
        for (JSONObject adTemplate : adTemplateList) {
            AdTemplatePublishParam adTemplatePublishParam = new AdTemplatePublishParam();
            adTemplatePublishParam.setAdTemplate(adTemplate)
                    .setEnv(env)
                    .setCurrentUser(AthenaUserLocal.getUser())
                    .setTenantUsers(tenantUsers);
            String tenantId = adTemplate.getString("tenantId");
            adTemplatePublishParam.setIsCustom(0);

            // The string comparison is case-sensitive, so only the exact value "SYSTEM" counts as
            // system-level.
            if (tenantId != null && !tenantId.equals("SYSTEM")) {
                String[] ucTenantIdList = tenantId.split(";");
                List<TenantUser> ucTenantUsers = new ArrayList<>();
                for (String ti : ucTenantIdList) {
                    ucTenantUsers.add(new TenantUser().setTenantId(ti));
                }
                adTemplatePublishParam.setTenantUsers(ucTenantUsers);
                adTemplatePublishParam.setIsCustom(1);
            }

            backendApiHelper.adTemplatePublish(adTemplatePublishParam);
        }
    }

    @Override
    DeployTaskTypeEnum getDeployType() {
        return DeployTaskTypeEnum.ADTEMPLATE_PUBLISH;
    }

    @Override
    SwitchTaskTypeEnum getSwitchType() {
        return SwitchTaskTypeEnum.ADTEMPLATE_SWITCH;
    }


    /**
     * Payload that createSwitchTask compresses into the switch task and doSwitchExecute decodes.
     * Only application, env, user, tenantUsers and adTemplateList are set by this class.
     */
    @Getter
    @Setter
    public static class AdTemplateSwitchParam{
        private String application;
        private String env;
        private AthenaUser user;
        private List<TenantUser> tenantUsers;
        private List<JSONObject> adTemplateList = new ArrayList<>();
        private Map<String, List<String>> deleteTemplateIdMapTenantId = new HashMap<>();
    }

    /**
     * Payload that createDeployTask compresses into the deploy task and doDeployExecute reads back
     * by type. The ucAdTemplateList entries carry their own ";"-separated tenantId.
     */
    @Getter
    @Setter
    public static class AdTemplatePublishParma {
        private List<JSONObject> adTemplateList;
        private List<JSONObject> ucAdTemplateList;
        private String application;
        private String env;
        private List<TenantUser> tenantUsers;
    }
}

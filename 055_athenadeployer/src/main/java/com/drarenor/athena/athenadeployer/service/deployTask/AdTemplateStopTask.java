/*
 * Works out which previously published ad templates must be stopped, and stops them. On deploy,
 * createDeployTask rebuilds per-tenant entries from the new compile result the same way
 * AdTemplatePublishTask does. It compares them with the stored "adTemplateStopInfo" content and
 * packs the entries that no longer appear; doDeployExecute stops them. On switch, createSwitchTask
 * reads stop info from both the source and the target environment and packs two lists under
 * "sysLevel" and "tenantLevel", which doSwitchExecute stops tenantLevel first. All the inputs are
 * the records that AdTemplatePublishTask writes.
 */
package com.drarenor.athena.athenadeployer.service.deployTask;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployParamRecordDao;
import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamRecord;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;
import com.drarenor.athena.athenadeployer.domain.deploy.ParseCompileFileResult;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env;
import com.drarenor.athena.athenadeployer.dto.deployer.AdTemplatePublishInfoDto;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.DeployTaskTypeEnum;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.SwitchTaskTypeEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * @description: 模板停止任务构建，对比一次模板deployParamRecords
 */
@Slf4j
@Component
public class AdTemplateStopTask extends AbstractDeployTaskNode<DeployTask> {
    /**
     * Injected through the setter below; only reads "adTemplateStopInfo" records here.
     */
    private DeployParamRecordDao deployParamRecordDao;

    @Autowired
    public void setDeployParamRecordDao(DeployParamRecordDao deployParamRecordDao) {
        this.deployParamRecordDao = deployParamRecordDao;
    }

    /**
     * Returns null when no stop record exists yet for this application and environment, or when
     * every stored entry is still present in the new compile result.
     */
    @Override
    DeployTask createDeployTask(DeployParamV3 deployParam, ParseCompileFileResult parseCompileFileResult) {
        ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
        DeployParamRecord deployParamRecord = deployParamRecordDao.selectOneByApplicationAndEnvAndType(
                applicationData.getApplication(),
                deployParam.getEnv(),
            "adTemplateStopInfo"
        );
        if (deployParamRecord == null) {
            return null;
        }

        // 根据本次编译结果构建adTemplatePublishInfoDto集合，便于后续比较
        List<JSONObject> adTemplateList = parseCompileFileResult.getAdTemplateList();
        List<JSONObject> ucAdTemplateList = parseCompileFileResult.getUcAdTemplateList();
        // System templates are expanded over every tenant of this deploy, matching how
        // AdTemplatePublishTask built the stored content.
        List<String> tenantIds = deployParam.getTenantUsers().stream().map(TenantUser::getTenantId).collect(Collectors.toList());
        List<AdTemplatePublishInfoDto> adTemplatePublishInfos = generatePublishRecord(tenantIds, adTemplateList);
        adTemplatePublishInfos.forEach(a -> {
           a.setIsCustom(0);
        });
        //处理自定义租户的模板发版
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
        List<AdTemplatePublishInfoDto> needStopTemplateInfo = getNeedStopInfo(deployParamRecord, adTemplatePublishInfos);

        // 如果没有需要停发的就不构造task
        if (needStopTemplateInfo.isEmpty()) {
            return null;
        }

        DeployTask deployTask = initDeployTask(deployParam);
        // The bare list is the parameter, and doDeployExecute decodes it as
        // List<AdTemplatePublishInfoDto>.
        deployTask.compressSetPublishParam(needStopTemplateInfo);
        return deployTask;
    }

    /**
     * deployParamRecord is the source environment's stop info and switchParamRecord is the
     * target's. The method returns null when neither exists, or when both lists and the filtered
     * system list come out empty.
     */
    @Override
    DeployTask createSwitchTask(DeployParamV3 deployParam) {
        ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
        Env env = getPublishEnv(applicationData.getApplication(), deployParam.getEnvServiceId());
        DeployParamRecord deployParamRecord = deployParamRecordDao.selectOneByApplicationAndEnvAndType(
                applicationData.getApplication(),
                env.getEnv(),
                "adTemplateStopInfo"
        );
        DeployParamRecord switchParamRecord = deployParamRecordDao.selectOneByApplicationAndEnvAndType(
                applicationData.getApplication(),
                deployParam.getEnv(),
                "adTemplateStopInfo"
        );
        // These are the templates the switch will publish into the target, as read by
        // AdTemplatePublishTask.createSwitchTask.
        List<DeployParamRecord> adTemplateParamRecords = deployServiceV4.queryDeployParamRecords(
                applicationData.getApplication(),
                env.getEnv(),
                "adTemplate", null);
        List<JSONObject> adTemplateList = adTemplateParamRecords.stream().map(DeployParamRecord::getValue).collect(Collectors.toList());

        if (deployParamRecord == null && switchParamRecord == null) {
            return null;
        }

        // 获取发版环境的模板停发信息
        List<AdTemplatePublishInfoDto> oldAdTemplatePublishInfos = deployParamRecord == null ||
                deployParamRecord.getContent() == null ? new ArrayList<>()
                : JSONObject.parseObject(JSONObject.toJSONString(deployParamRecord.getContent()),
                new TypeReference<List<AdTemplatePublishInfoDto>>() {});

        // 获取当前切换环境的模板停发信息
        List<AdTemplatePublishInfoDto> oldAdTemplateSwitchInfos = switchParamRecord == null ||
                switchParamRecord.getContent() == null ? new ArrayList<>()
                : JSONObject.parseObject(JSONObject.toJSONString(switchParamRecord.getContent()),
                        new TypeReference<List<AdTemplatePublishInfoDto>>() {});
        //从old中筛掉切换环境已存在的模板，防止切环境后还继续关闭之前切换到环境的模板
        if (!CollectionUtils.isEmpty(adTemplateList)) {
            // Entries in the target's old stop info whose id is about to be switched in are
            // dropped, and the rest are to be stopped. For example, a target holding ids A and B
            // with source templates B leaves only A.
            Set<String> switchAdTemplateIds = adTemplateList.stream().map(a -> a.getString("id")).collect(Collectors.toSet());
            oldAdTemplateSwitchInfos = oldAdTemplateSwitchInfos.stream().filter(a -> !switchAdTemplateIds.contains(a.getId())).collect(Collectors.toList());
        }

        //只取系统级别的
        List<AdTemplatePublishInfoDto> needStopTemplateInfo = oldAdTemplatePublishInfos.stream().filter(a -> a.getIsCustom().equals(0)).collect(Collectors.toList());
        // The task is created before the emptiness check, and it is discarded when null is
        // returned.
        DeployTask deployTask = initSwitchTask(deployParam);

        //存放两种级别[sysLevel,tenantLevel]的发版信息，为compress使用
        Map<String, List<AdTemplatePublishInfoDto>> param = new HashMap<>();
        // 如果为空则不构造task，表明从来没有发版过的发版模板
        if (oldAdTemplatePublishInfos.isEmpty() && needStopTemplateInfo.isEmpty() && oldAdTemplateSwitchInfos.isEmpty()) {
            return null;
        }
        // The filtered target leftovers go under "sysLevel" and the source's isCustom 0 entries go
        // under "tenantLevel"; doSwitchExecute reads these same keys.
        param.put("sysLevel", oldAdTemplateSwitchInfos);
        param.put("tenantLevel", needStopTemplateInfo);
        deployTask.compressSetPublishParam(param);

        return deployTask;
    }


    public static void main(String[] args) {
        List<AdTemplatePublishInfoDto> adTemplatePublishInfoDtos = JSONObject.parseObject(JSONObject.toJSONString(null),
                new TypeReference<List<AdTemplatePublishInfoDto>>() {});
        List<AdTemplatePublishInfoDto> oldAdTemplateSwitchInfos = new ArrayList<>();
        List<JSONObject> adTemplateList = new ArrayList<>();
        Set<String> switchAdTemplateIds = adTemplateList.stream().map(a -> a.getString("id")).collect(Collectors.toSet());
        oldAdTemplateSwitchInfos = oldAdTemplateSwitchInfos.stream().filter(a -> !switchAdTemplateIds.contains(a.getId())).collect(Collectors.toList());

    }



    /**
     * 获取需要停的模板信息
     */
    private List<AdTemplatePublishInfoDto> getNeedStopInfo(DeployParamRecord oldDeployParamRecord,
                                                           List<AdTemplatePublishInfoDto> newAdTemplatePublishInfos) {
        // The stored content is turned into a JSON string and parsed back to get a typed list. A
        // null content parses to null, which the check below treats as empty.
        List<AdTemplatePublishInfoDto> oldAdTemplatePublishInfos = JSONObject.parseObject(
                JSONObject.toJSONString(oldDeployParamRecord.getContent())
                , new TypeReference<List<AdTemplatePublishInfoDto>>() {});


        // An old entry is kept, meaning it must be stopped, only if no new entry matches it on all
        // of id, tenantId and isCustom. For example, old (A, t1, 0) against new (A, t2, 0) stops A
        // for t1.
        return CollectionUtils.isEmpty(oldAdTemplatePublishInfos) ? new ArrayList<>() : oldAdTemplatePublishInfos.stream().filter(o -> {
           for (AdTemplatePublishInfoDto newAdTemplatePublishInfo : newAdTemplatePublishInfos) {
               if (newAdTemplatePublishInfo.getId().equals(o.getId())
                       && newAdTemplatePublishInfo.getTenantId().equals(o.getTenantId())
                       && newAdTemplatePublishInfo.getIsCustom().equals(o.getIsCustom())) {
                   return false;
               }
           }
           //表示停发模板
            return true;
        }).collect(Collectors.toList());
    }

    @Override
    DeployTaskTypeEnum getDeployType() {
        return DeployTaskTypeEnum.ADTEMPLATE_PUBLISH_STOP;
    }

    @Override
    SwitchTaskTypeEnum getSwitchType() {
        return SwitchTaskTypeEnum.ADTEMPLATE_SWITCH_STOP;
    }

    @Override
    protected void doDeployExecute(DeployTask task) {
        // Decodes the bare list that createDeployTask compressed and stops each entry in the
        // task's environment.
        List<AdTemplatePublishInfoDto> stopInfo = task.decompressGetPublishParam(new TypeReference<List<AdTemplatePublishInfoDto>>() {});
        stopAdTemplate(stopInfo, task.getEnv());
    }

    /**
     * A key that is missing decodes to null and is skipped. The "sysLevel" entries have tenantId
     * set to "" before stopping, and the "tenantLevel" entries keep their stored tenantId.
     */
    @Override
    protected void doSwitchExecute(DeployTask task) {
        Map<String, List<AdTemplatePublishInfoDto>> stopInfo = task.decompressGetPublishParam(new TypeReference<Map<String, List<AdTemplatePublishInfoDto>>>() {});

        List<AdTemplatePublishInfoDto> tenantLevelATemplatePublishInfos = stopInfo.get("tenantLevel");
        if (!CollectionUtils.isEmpty(tenantLevelATemplatePublishInfos)) {
            stopAdTemplate(tenantLevelATemplatePublishInfos, task.getEnv());
        }
        List<AdTemplatePublishInfoDto> sysLevelATemplatePublishInfos = stopInfo.get("sysLevel");
        if (!CollectionUtils.isEmpty(sysLevelATemplatePublishInfos)) {
            sysLevelATemplatePublishInfos.forEach(a -> {
                a.setTenantId("");
            });
            stopAdTemplate(sysLevelATemplatePublishInfos, task.getEnv());
        }
    }
}

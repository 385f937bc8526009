/*
 * Records each deployment and version switch sent to the KM service in a Mongo store, and reports
 * the final outcome back to the deployer. deployApp and switchApp find or create a record, clear
 * the tenant and credential fields on the request, call KM, and then mark the record executing
 * under the returned event id. getExecutingRecord returns records still waiting or executing.
 * checkEventStatus refreshes one of those records from KM's event log and passes it to
 * changeKmDataPublishStatus, which saves a record in a final state and notifies the deployer.
 * checkKmTaskStatus answers batch status queries by matching application plus deploy number.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy.impl;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.dao.KmDeployRecordMongoDao;
import com.drarenor.athena.athena_deployer_service.domain.deploy.DataPublishStatusReqDto;
import com.drarenor.athena.athena_deployer_service.domain.deploy.DataPublishStatusResDto;
import com.drarenor.athena.athena_deployer_service.domain.kmDeployer.KmDeployRecord;
import com.drarenor.athena.athena_deployer_service.http.deployer.DeployerApiHelper;
import com.drarenor.athena.athena_deployer_service.http.km.KmApiHelper;
import com.drarenor.athena.athena_deployer_service.http.km.dto.CommonParadigmDeployDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppReqDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppResDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployLogResDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.SwitchAppReqDto;
import com.drarenor.athena.athena_deployer_service.service.deploy.KmDeployRecordService;
import com.drarenor.athena.athena_deployer_service.util.LogUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description: km
 **/
@Service
@Slf4j
public class KmDeployRecordServiceImpl implements KmDeployRecordService {

    @Autowired
    private KmDeployRecordMongoDao kmDeployRecordMongoDao;

    @Autowired
    private KmApiHelper kmApiHelper;

    @Autowired
    private DeployerApiHelper deployerApiHelper;

    @Override
    public DeployAppResDto deployApp(DeployAppReqDto deployAppReqDto) {

        // The lookup is keyed by deployId and the type "publish", so repeated calls for the same
        // deployId reuse one record instead of adding another.
        KmDeployRecord kmDeployRecord = kmDeployRecordMongoDao.selectByKmDeployIdAndType(deployAppReqDto.getDeployId(), "publish");
        //首次调用，生成部署记录
        if (Objects.isNull(kmDeployRecord)) {
            kmDeployRecord = KmDeployRecord.create(deployAppReqDto);

        }

        //去除req中的token内容
        String deployTenantId = deployAppReqDto.getDeployTenantId();
        // The tenant id is kept in a local and passed to kmApiHelper as its own argument. The
        // three fields are cleared on the caller's request object itself, so the caller sees them
        // as null afterwards.
        deployAppReqDto.setDeployTenantId(null);
        deployAppReqDto.setDeployerToken(null);
        deployAppReqDto.setDeployerDomain(null);

        // tenantApp类型使用来源应用code作为appId
        if ("tenantApp".equals(deployAppReqDto.getType())) {
            // For the tenantApp type, appId is overwritten on the request before it is sent.
            deployAppReqDto.setAppId(deployAppReqDto.getSourceApplicationCode());
        }

        // If this call throws, nothing below runs. A newly created record is never stored, and an
        // existing record keeps its previous state.
        DeployAppResDto deployAppResDto = kmApiHelper.deployApp(deployAppReqDto, deployTenantId);
        //调用成功后更新部署记录
        kmDeployRecord.setEventId(deployAppResDto.getEventId());
        // An earlier finished record is reset to executing here, so a repeated deploy makes it
        // eligible for status checks again.
        kmDeployRecord.setEventStatus(KmDeployRecord.EXECUTING_DEPLOY_EVENT_STATUS);
        kmDeployRecord.setStatus("executing");
        kmDeployRecord.setEditDate(new Date());

        // A null id means the record came from create rather than from the store, so it is
        // inserted; otherwise save overwrites the stored record.
        if (Objects.isNull(kmDeployRecord.getId())) {
            kmDeployRecordMongoDao.insert(kmDeployRecord);
        } else {
            kmDeployRecordMongoDao.save(kmDeployRecord);
        }
        return deployAppResDto;
    }

    /**
     * 应用切version
     *
     * @param switchAppReqDto
     * @return
     */
    @Override
    public DeployAppResDto switchApp(SwitchAppReqDto switchAppReqDto) {

        // Switch records are keyed by application, deployer log id and the type "switch", so they
        // never collide with publish records for the same deployment.
        KmDeployRecord kmDeployRecord = kmDeployRecordMongoDao.selectByApplicationAndDeployLogIdAndType(switchAppReqDto.getApplication(), switchAppReqDto.getDeployerLogId(), "switch");
        //首次调用，生成部署记录
        if (Objects.isNull(kmDeployRecord)) {
            kmDeployRecord = KmDeployRecord.create(switchAppReqDto);
        }

        //去除req中的token内容
        String deployTenantId = switchAppReqDto.getDeployTenantId();
        switchAppReqDto.setDeployTenantId(null);
        switchAppReqDto.setDeployerToken(null);
        switchAppReqDto.setDeployerDomain(null);

        // The same pattern as deployApp applies here: a failed call leaves the store untouched.
        DeployAppResDto deployAppResDto = kmApiHelper.switchApp(switchAppReqDto, deployTenantId);
        //调用成功后更新部署记录
        kmDeployRecord.setEventId(deployAppResDto.getEventId());
        kmDeployRecord.setEventStatus(KmDeployRecord.EXECUTING_DEPLOY_EVENT_STATUS);
        kmDeployRecord.setStatus("executing");
        kmDeployRecord.setEditDate(new Date());

        if (Objects.isNull(kmDeployRecord.getId())) {
            kmDeployRecordMongoDao.insert(kmDeployRecord);
        } else {
            kmDeployRecordMongoDao.save(kmDeployRecord);
        }
        return deployAppResDto;
    }

    /**
     * 获取执行中的部署记录
     * @return
     */
    @Override
    public List<KmDeployRecord> getExecutingRecord() {

        // Only these two statuses are returned, so records moved to success, fail or warn drop out
        // of later checks.
        return kmDeployRecordMongoDao.selectByStatus(Arrays.asList("waiting", "executing"));
    }

    /**
     * 校验部署事件状态
     *
     * @param kmDeployRecord
     */
    @Override
    public void checkEventStatus(KmDeployRecord kmDeployRecord) {
        // Uses the event id stored by deployApp or switchApp, together with the tenant id kept on
        // the record.
        DeployLogResDto deployLogResDto = kmApiHelper.deployLogs(kmDeployRecord.getEventId(), kmDeployRecord.getDeployTenantId());
        JSONObject ext = deployLogResDto.getExt();
        // If ext has no status, none of the branches below matches. The status string then stays
        // as it was, and the record is saved only if that string is already final.
        Integer status = ext.getInteger("status");
        kmDeployRecord.setEventStatus(status);
        kmDeployRecord.setEventLog(deployLogResDto.getData());
        kmDeployRecord.setEditDate(new Date());
        //记录Agile log
        String messageId = IdUtil.fastUUID().replace("-", "");
        String message = "调KM接口异常，失败原因:%s";

        if (KmDeployRecord.EXECUTING_DEPLOY_EVENT_STATUS.equals(status)) {
            //调用中
            kmDeployRecord.setStatus("executing");
            // An event still running is saved and the method returns early, so the deployer is not
            // notified.
            kmDeployRecordMongoDao.save(kmDeployRecord);
            return;
        } else if (KmDeployRecord.FINISH_DEPLOY_EVENT_STATUS.equals(status)) {
            //调用成功
            kmDeployRecord.setStatus("success");
            LogUtils.buildAgileLog(kmDeployRecord.getApplication(), LogUtils.MODULE_AADCS, "checkEventStatus",
                    LogUtils.SUCCESS, JSON.toJSONString(kmDeployRecord), JSON.toJSONString(deployLogResDto), "", messageId);
        } else if (KmDeployRecord.ERROR_DEPLOY_EVENT_STATUS.equals(status) || KmDeployRecord.TIMEOUT_DEPLOY_EVENT_STATUS.equals(status)) {
            //调用失败 or 超时
            kmDeployRecord.setStatus("fail");
            // Failure and timeout both map to "fail". The KM response is embedded in the message
            // through its string form, and the message id appears in the contact hint.
            LogUtils.buildAgileLog(kmDeployRecord.getApplication(), LogUtils.MODULE_AADCS, "checkEventStatus",
                    LogUtils.AADCS_500_0004, JSON.toJSONString(kmDeployRecord), String.format(message, deployLogResDto), String.format("请联系平台管理员，并提供消息序列号（%s）", messageId), messageId);
        } else if (KmDeployRecord.WARN_DEPLOY_EVENT_STATUS.equals(status)) {
            //调用警告
            kmDeployRecord.setStatus("warn");
            LogUtils.buildAgileLog(kmDeployRecord.getApplication(), LogUtils.MODULE_AADCS, "checkEventStatus",
                    LogUtils.WARING, JSON.toJSONString(kmDeployRecord), JSON.toJSONString(deployLogResDto), "", messageId);
        }
        // Reached for every status except executing. An unrecognised code leaves the status string
        // unchanged, so nothing is saved unless that string was already final.
        changeKmDataPublishStatus(kmDeployRecord);
    }

    /**
     * 部署结束时保存部署记录
     * @param kmDeployRecord
     */
    @Override
    public void changeKmDataPublishStatus(KmDeployRecord kmDeployRecord) {
        // Only final statuses are persisted and reported; waiting and executing records pass
        // through unchanged.
        if ("fail".equals(kmDeployRecord.getStatus()) ||
            "success".equals(kmDeployRecord.getStatus()) ||
            "warn".equals(kmDeployRecord.getStatus())){

            kmDeployRecordMongoDao.save(kmDeployRecord);
            // The save happens first, so the stored record already carries the status that is
            // being reported.
            deployerApiHelper.changeKmDataPublishStatus(kmDeployRecord, kmDeployRecord.getStatus());
        }
    }

    /**
     * 检查km任务状态
     * @param dataPublishStatusReqs
     */
    @Override
    public List<DataPublishStatusResDto> checkKmTaskStatus(List<DataPublishStatusReqDto> dataPublishStatusReqs) {
        //找到这些名单对应的部署记录
        List<String> deployNoList = dataPublishStatusReqs.stream().map(DataPublishStatusReqDto::getDeployNo).collect(Collectors.toList());
        // The query uses deploy numbers only, so it can return records of other applications that
        // share a deploy number.
        List<KmDeployRecord> kmDeployRecords = kmDeployRecordMongoDao.selectByDeployerLogIds(deployNoList);

        //过滤出需要的脚本名单
        Set<String> keys = dataPublishStatusReqs.stream().map(d -> d.getApplication() + d.getDeployNo()).collect(Collectors.toSet());
        // Each key joins application and deploy number directly: application "appA" with deploy
        // number "42" gives "appA42". Only records whose own pair forms a requested key are kept.
        kmDeployRecords = kmDeployRecords.stream().filter(k -> keys.contains(k.getApplication() + k.getDeployerLogId())).collect(Collectors.toList());

        //返回需要的内容
        return kmDeployRecords.stream().map(DataPublishStatusResDto::create).collect(Collectors.toList());
    }

    /**
     * 普通模板应用部署
     *
     * @param deployDto
     */
    @Override
    public DeployAppResDto commonParadigmDeploy(CommonParadigmDeployDto deployDto) {
        // Passed straight through using the DTO's tenant id; no deploy record is created for this
        // call.
        return kmApiHelper.commonParadigmDeploy(deployDto, deployDto.getTenantId());
    }
}

/*
 * Sends flagship-application deploy and switch requests to ADQ and records each one as a
 * KmDeployRecord in Mongo. Both entry points first look up an existing record and create one from
 * the request if none exists. They then strip the deployer fields from the request, call ADQ with
 * the tenant passed separately, and mark the record as executing. checkEventStatus later refreshes
 * a record from ADQ's deploy log, using the stored event id and tenant.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy.impl;

import com.drarenor.athena.athena_deployer_service.dao.KmDeployRecordMongoDao;
import com.drarenor.athena.athena_deployer_service.domain.kmDeployer.KmDeployRecord;
import com.drarenor.athena.athena_deployer_service.http.adq.AdqApiHelper;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppReqDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppResDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployLogResDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.SwitchAppReqDto;
import com.drarenor.athena.athena_deployer_service.service.deploy.AdqDeployRecordService;

import java.util.Date;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 旗舰应用（敏捷数据）的部署与切换：经 ADQ 执行，部署记录与 KM 部署共用 kmDeployRecord
 */
@Slf4j
@Service
public class AdqDeployRecordServiceImpl implements AdqDeployRecordService {

    @Autowired
    private KmDeployRecordMongoDao kmDeployRecordMongoDao;

    @Autowired
    private AdqApiHelper adqApiHelper;

    @Override
    public DeployAppResDto deployFlagshipApp(DeployAppReqDto deployAppReqDto) {
        // A record found by deploy id and deploy type is reused, so a repeated request updates the
        // same document instead of adding another.
        KmDeployRecord kmDeployRecord = kmDeployRecordMongoDao.selectByKmDeployIdAndType(deployAppReqDto.getDeployId(), KmDeployRecord.DEPLOY_TYPE);
        if (Objects.isNull(kmDeployRecord)) {
            kmDeployRecord = KmDeployRecord.create(deployAppReqDto);
        }
        String deployTenantId = deployAppReqDto.getDeployTenantId();
        // The tenant id, token and domain are cleared on the caller's own DTO, so the caller sees
        // them as null afterwards; the tenant goes to ADQ as a separate argument.
        deployAppReqDto.setDeployTenantId(null);
        deployAppReqDto.setDeployerToken(null);
        deployAppReqDto.setDeployerDomain(null);
        DeployAppResDto deployAppResDto = adqApiHelper.deployFlagshipApp(deployAppReqDto, deployTenantId);
        saveExecuting(kmDeployRecord, deployAppResDto);
        return deployAppResDto;
    }

    @Override
    public DeployAppResDto switchFlagshipApp(SwitchAppReqDto switchAppReqDto) {
        // Switch records are looked up by application, deployer log id and switch type, not by
        // deploy id.
        KmDeployRecord kmDeployRecord = kmDeployRecordMongoDao.selectByApplicationAndDeployLogIdAndType(
                switchAppReqDto.getApplication(), switchAppReqDto.getDeployerLogId(), KmDeployRecord.SWITCH_TYPE);
        if (Objects.isNull(kmDeployRecord)) {
            kmDeployRecord = KmDeployRecord.create(switchAppReqDto);
        }
        String deployTenantId = switchAppReqDto.getDeployTenantId();
        switchAppReqDto.setDeployTenantId(null);
        switchAppReqDto.setDeployerToken(null);
        switchAppReqDto.setDeployerDomain(null);
        DeployAppResDto deployAppResDto = adqApiHelper.switchFlagshipApp(switchAppReqDto, deployTenantId);
        saveExecuting(kmDeployRecord, deployAppResDto);
        return deployAppResDto;
    }

    /**
     * 以 ADQ 的部署日志更新事件状态
     */
    @Override
    public void checkEventStatus(KmDeployRecord kmDeployRecord) {
        DeployLogResDto deployLogResDto = adqApiHelper.deployLogs(kmDeployRecord.getEventId(), kmDeployRecord.getDeployTenantId());
        // The event status comes from ext.status and the log text from data. The record is saved
        // with a new edit date even when nothing else changed.
        kmDeployRecord.setEventStatus(deployLogResDto.getExt().getInteger("status"));
        kmDeployRecord.setEventLog(deployLogResDto.getData());
        kmDeployRecord.setEditDate(new Date());
        kmDeployRecordMongoDao.save(kmDeployRecord);
    }

    /**
     * Stores ADQ's event id and sets both status fields to executing. A record with no Mongo id is
     * new and is inserted; an existing one is overwritten through save.
     */
    private void saveExecuting(KmDeployRecord kmDeployRecord, DeployAppResDto deployAppResDto) {
        kmDeployRecord.setEventId(deployAppResDto.getEventId());
        kmDeployRecord.setEventStatus(KmDeployRecord.EXECUTING_DEPLOY_EVENT_STATUS);
        kmDeployRecord.setStatus(KmDeployRecord.EXECUTING_STATUS);
        kmDeployRecord.setEditDate(new Date());
        if (Objects.isNull(kmDeployRecord.getId())) {
            kmDeployRecordMongoDao.insert(kmDeployRecord);
        } else {
            kmDeployRecordMongoDao.save(kmDeployRecord);
        }
    }
}

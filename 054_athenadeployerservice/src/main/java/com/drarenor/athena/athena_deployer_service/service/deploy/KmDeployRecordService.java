/*
 * Declares the record lifecycle for km deploy tasks. deployApp, switchApp and commonParadigmDeploy
 * each take their own request DTO and return a DeployAppResDto. getExecutingRecord yields
 * KmDeployRecord objects of exactly the type that checkEventStatus and changeKmDataPublishStatus
 * accept, so a list of records can be fed one at a time into those two methods. checkKmTaskStatus
 * works in batches: a list of request DTOs in, a list of response DTOs out.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy;

import com.drarenor.athena.athena_deployer_service.domain.deploy.DataPublishStatusReqDto;
import com.drarenor.athena.athena_deployer_service.domain.deploy.DataPublishStatusResDto;
import com.drarenor.athena.athena_deployer_service.domain.kmDeployer.KmDeployRecord;
import com.drarenor.athena.athena_deployer_service.http.km.dto.CommonParadigmDeployDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppReqDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppResDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.SwitchAppReqDto;

import java.util.List;

/**
 * checkEventStatus here has the same signature as in AdqDeployRecordService, so an implementer
 * must keep the two consistent when both handle the same record.
 */
public interface KmDeployRecordService {
    /**
     * 新增部署任务
     * @param deployAppReqDto
     * @return
     */
    DeployAppResDto deployApp(DeployAppReqDto deployAppReqDto);

    /**
     * 新增切换任务
     * @param switchAppReqDto
     * @return
     */
    DeployAppResDto switchApp(SwitchAppReqDto switchAppReqDto);

    /**
     * 获取执行中的部署切换记录、旗舰版子版任务记录
     * @return
     */
    List<KmDeployRecord> getExecutingRecord();

    /**
     * 检查事件最终状态
     * @param kmDeployRecord
     */
    void checkEventStatus(KmDeployRecord kmDeployRecord);

    /**
     * 更改部署任务中的 匹配状态、推送状态、资料全打包状态 为初始状态
     * @param kmDeployRecord
     */
    void changeKmDataPublishStatus(KmDeployRecord kmDeployRecord);

    /**
     * 旗舰版通用范式部署
     *
     * @param commonParadigmDeployDto
     * @return
     */
    DeployAppResDto commonParadigmDeploy(CommonParadigmDeployDto commonParadigmDeployDto);

    /**
     * km数据发布状态检查
     *
     * @param dataPublishStatusReqDto 数据发布状态请求对象
     * @return 数据发布状态应答对象
     */
    List<DataPublishStatusResDto> checkKmTaskStatus(List<DataPublishStatusReqDto> dataPublishStatusReqDto);
}

/*
 * Declares a deployment-record contract. Deploy and switch requests arrive as separate DTOs but
 * return the same DeployAppResDto. A third, void method takes a stored KmDeployRecord.
 * KmDeployRecordService declares that same checkEventStatus signature, so a record can be handed
 * to either interface.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy;

import com.drarenor.athena.athena_deployer_service.domain.kmDeployer.KmDeployRecord;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppReqDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppResDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.SwitchAppReqDto;

public interface AdqDeployRecordService {
    /**
     * 旗舰子版部署
     *
     * @param deployAppReqDto
     * @return
     */
    DeployAppResDto deployFlagshipApp(DeployAppReqDto deployAppReqDto);

    /**
     * 旗舰版子切换
     *
     * @param switchAppReqDto
     * @return
     */
    DeployAppResDto switchFlagshipApp(SwitchAppReqDto switchAppReqDto);

    /**
     * 检查事件最终状态
     * @param kmDeployRecord
     */
    void checkEventStatus(KmDeployRecord kmDeployRecord);
}

/*
 * Snapshot of a KM deploy record's type, log id, application, status and event logs, with a
 * derived finishStatus flag; create copies those fields straight from a KmDeployRecord.
 */
package com.drarenor.athena.athena_deployer_service.domain.deploy;

import com.drarenor.athena.athena_deployer_service.domain.kmDeployer.KmDeployRecord;
import com.drarenor.athena.athena_deployer_service.http.km.dto.EventLog;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * KM 发布记录的状态，供部署服务回写
 */
@Data
@Accessors(chain = true)
public class DataPublishStatusResDto {

    private String type;

    private boolean finishStatus;

    private String deployLogId;

    private String application;

    private String status;

    private List<EventLog> logs;

    /**
     * 成功、警告、失败都视为已结束
     */
    public static DataPublishStatusResDto create(KmDeployRecord kmDeployRecord) {
        // Status is read once and compared by calling equals on each constant, so a null status
        // yields finishStatus false rather than an exception, and any value other than the three
        // listed also yields false.
        String status = kmDeployRecord.getStatus();
        return new DataPublishStatusResDto()
                .setType(kmDeployRecord.getType())
                .setDeployLogId(kmDeployRecord.getDeployerLogId())
                .setApplication(kmDeployRecord.getApplication())
                .setStatus(status)
                .setLogs(kmDeployRecord.getEventLog())
                .setFinishStatus(KmDeployRecord.SUCCESS_STATUS.equals(status) || KmDeployRecord.WARN_STATUS.equals(status)
                        || KmDeployRecord.FAIL_STATUS.equals(status));
    }
}

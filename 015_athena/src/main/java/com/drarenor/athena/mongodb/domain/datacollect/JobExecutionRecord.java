/*
 * Records one run of a collection job in Mongo. initExecRecord opens the record as running.
 * complete or fail then closes it with a status, an end time and nextExecData, the point where the
 * next run starts. The asset type summary and configUpdateTime saved in bizData let
 * DataCollectConfig.isConfigChanged notice a config edit since the last run.
 */
package com.drarenor.athena.mongodb.domain.datacollect;

import com.drarenor.athena.datacollect.context.CollectContext;
import com.drarenor.athena.datacollect.model.CollectResult;
import com.drarenor.athena.datacollect.model.JobBizData;
import com.drarenor.athena.datacollect.model.JobExecData;
import com.drarenor.athena.mongodb.domain.DataCollectConfig;
import com.drarenor.athena.mongodb.domain.assetType.AssetType;

import java.time.LocalDateTime;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 采集任务执行记录；nextExecData 是下次执行的起点（成功时从本次结束时间续采，失败时从中断处续采）
 */
@Data
@Document(collection = "asset_collect_jobExecRecord")
public class JobExecutionRecord {

    public static final String STATUS_RUNNING = "running";
    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_FAILED = "failed";

    @Id
    private String id;
    private String jobName;
    private String bizKey;
    private LocalDateTime fireTime;
    private String status;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private String errorMsg;
    private JobBizData bizData;
    private JobExecData nextExecData;

    /**
     * Starts a record as running with startTime set to now. endTime, bizData and nextExecData stay
     * null until complete or fail is called.
     */
    public static JobExecutionRecord initExecRecord(String jobName, LocalDateTime fireTime, String bizKey) {
        JobExecutionRecord record = new JobExecutionRecord();
        record.setJobName(jobName);
        record.setFireTime(fireTime);
        record.setBizKey(bizKey);
        record.setStatus(STATUS_RUNNING);
        record.setStartTime(LocalDateTime.now());
        return record;
    }

    public boolean isRunning() {
        return STATUS_RUNNING.equals(status);
    }

    /**
     * Returns null both when bizData is missing and when it holds no time.
     * DataCollectConfig.isConfigChanged treats the two cases alike.
     */
    public LocalDateTime obtainConfigUpdateTime() {
        return bizData != null ? bizData.getConfigUpdateTime() : null;
    }

    /**
     * Always replaces bizData with a fresh snapshot of the asset type, the config time and the
     * result counters, whether or not the run succeeded.
     */
    public void complete(DataCollectConfig config, AssetType assetType, CollectContext context, CollectResult result) {
        JobBizData data = new JobBizData();
        data.setAssetTypeId(assetType.getObjId());
        data.setAssetType(assetType.getType());
        data.setAssetTypeName(assetType.getName());
        data.setStatus(assetType.getStatus());
        data.setConfigUpdateTime(config.getConfigUpdateTime());
        data.setTotalCount(result.getTotalCount());
        data.setConsumedCount(result.getConsumedCount());
        data.setTotalPages(result.getTotalPages());
        data.setTotalSteps(result.getTotalSteps());
        this.bizData = data;
        // On success the next run starts where this window ended. For example, a window of 00:00
        // to 06:00 gives the next run a start and last collect time of 06:00. pageNo, loopIndex
        // and step times stay null, so the next run begins fresh.
        if (result.isSuccess()) {
            JobExecData next = new JobExecData();
            next.setLastCollectTime(context.getEndTime());
            next.setStartTime(context.getEndTime());
            this.nextExecData = next;
            this.status = STATUS_SUCCESS;
        } else {
            // On failure the window and the current page, loop index and step are kept, so the
            // next run can resume at the exact point of failure.
            this.nextExecData = resumeData(context);
            this.status = STATUS_FAILED;
            this.errorMsg = result.getErrorMsg();
        }
        this.endTime = LocalDateTime.now();
    }

    /**
     * Used when no CollectResult exists. bizData is left as it was.
     */
    public void fail(CollectContext context, String errorMsg) {
        // Without a context, nextExecData keeps its previous value. A freshly created record
        // therefore fails with nextExecData null.
        if (context != null) {
            this.nextExecData = resumeData(context);
        }
        this.status = STATUS_FAILED;
        this.errorMsg = errorMsg;
        this.endTime = LocalDateTime.now();
    }

    /**
     * Copies the full position within the run: the overall window, the page, the loop index and
     * the current step's window.
     */
    private static JobExecData resumeData(CollectContext context) {
        JobExecData data = new JobExecData();
        data.setStartTime(context.getStartTime());
        data.setEndTime(context.getEndTime());
        data.setPageNo(context.getPageNo());
        data.setLoopIndex(context.getLoopIndex());
        data.setStepStartTime(context.getCurrentStepStartTime());
        data.setStepEndTime(context.getCurrentStepEndTime());
        return data;
    }
}

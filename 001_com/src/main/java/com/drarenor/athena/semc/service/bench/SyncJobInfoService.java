/*
 * Extends MyBatis-Plus IService<SyncJobInfo> to save synced jobs and their history from a
 * JobSyncReq. It also looks up jobs, or their app ids, by lists of job ids.
 */
package com.drarenor.athena.semc.service.bench;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.dto.portal.JobSyncReq;
import com.drarenor.athena.semc.entity.bench.SyncJobInfo;

import java.util.List;

public interface SyncJobInfoService extends IService<SyncJobInfo> {
    Integer jobSyncSave(JobSyncReq req);

    Integer jobSyncHistorySave(JobSyncReq req, Integer type, String appId);

    List<SyncJobInfo> selectJobList(String appId, List<String> jobIds);

    List<String> getJobAppIdList(List<String> jobIds);
}

/*
 * Keeps the synced job table per app within one transaction. jobSyncSave first removes the app's
 * old rows, either all of them or only the pushed codes. It then inserts the pushed jobs unless
 * the sync is a delete, and it always records the payload in the history table. The two lookups
 * filter by job code and return an empty list when no codes are given.
 */
package com.drarenor.athena.semc.service.bench.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.semc.dto.portal.JobSyncReq;
import com.drarenor.athena.semc.entity.bench.SyncJobHistory;
import com.drarenor.athena.semc.entity.bench.SyncJobInfo;
import com.drarenor.athena.semc.mapper.bench.SyncJobHistoryMapper;
import com.drarenor.athena.semc.mapper.bench.SyncJobInfoMapper;
import com.drarenor.athena.semc.service.bench.SyncJobInfoService;
import com.drarenor.athena.semc.util.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Jobs an app pushes (third.job.push): syncModel 1 replaces all jobs of the app, otherwise the pushed jobs are saved
 * one by one; syncType 2 removes the pushed jobs.
 */
@Service
public class SyncJobInfoServiceImpl extends ServiceImpl<SyncJobInfoMapper, SyncJobInfo> implements SyncJobInfoService {

    private static final int SYNC_MODEL_FULL = 1;

    private static final Integer SYNC_TYPE_DELETE = 2;

    @Resource
    private SyncJobHistoryMapper syncJobHistoryMapper;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer jobSyncSave(JobSyncReq req) {
        List<SyncJobInfo> jobList = req.getJobList();
        // Codes of the pushed jobs, used to limit the incremental delete.
        List<String> jobCodes = jobList.stream().map(SyncJobInfo::getJobCode).collect(Collectors.toList());
        // A full sync clears every job of the app. For example, an app with jobs A, B and C that
        // pushes only B ends up with just B.
        if (req.getSyncModel() == SYNC_MODEL_FULL) {
            remove(new LambdaQueryWrapper<SyncJobInfo>().eq(SyncJobInfo::getAppId, req.getAppId()));
        } else {
            // An incremental sync deletes only rows whose code was pushed, so re-pushing A
            // replaces A and leaves B and C.
            remove(new LambdaQueryWrapper<SyncJobInfo>().eq(SyncJobInfo::getAppId, req.getAppId()).in(SyncJobInfo::getJobCode, jobCodes));
        }
        if (!SYNC_TYPE_DELETE.equals(req.getSyncType())) {
            jobList.forEach(x -> {
                // Ids are cleared so saveBatch inserts new rows, and appId is taken from the
                // request whatever each job carried.
                x.setId(null);
                x.setAppId(req.getAppId());
            });
            saveBatch(jobList);
        }
        jobSyncHistorySave(req, req.getSyncType(), req.getAppId());
        // Returns the number of pushed jobs, even when they were only removed.
        return jobList.size();
    }

    @Override
    public Integer jobSyncHistorySave(JobSyncReq req, Integer type, String appId) {
        SyncJobHistory history = new SyncJobHistory();
        history.setAppId(appId);
        history.setSyncType(type);
        // History stores the full pushed job list as JSON, together with the sync type.
        history.setContent(JSON.toJSONString(req.getJobList()));
        history.setCreateTime(DateUtils.getNowTime(""));
        return syncJobHistoryMapper.insert(history);
    }

    @Override
    public List<SyncJobInfo> selectJobList(String appId, List<String> jobIds) {
        if (CollectionUtils.isEmpty(jobIds)) {
            return new ArrayList<>();
        }
        return list(new LambdaQueryWrapper<SyncJobInfo>().eq(SyncJobInfo::getAppId, appId).in(SyncJobInfo::getJobCode, jobIds));
    }

    @Override
    public List<String> getJobAppIdList(List<String> jobIds) {
        if (CollectionUtils.isEmpty(jobIds)) {
            return new ArrayList<>();
        }
        // Only appId is selected and duplicates are dropped, so several codes belonging to one app
        // yield that app once.
        return list(new LambdaQueryWrapper<SyncJobInfo>().select(SyncJobInfo::getAppId).in(SyncJobInfo::getJobCode, jobIds))
                .stream().map(SyncJobInfo::getAppId).distinct().collect(Collectors.toList());
    }
}

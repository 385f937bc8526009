package com.drarenor.athena.atmc.ptm.service.impl;

import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmWorkItemRecordBO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * PtmTransformService中由PTM记录转换的部分
 */
@Service
public class PtmTransformServiceImpl {

    @Autowired
    private PtmService ptmService;

    /**
     * 用户的事项所属的待办id（提交时的ptmData）；PTM无此事项时为null
     */
    public Long getBacklogId(String userId, Long workItemId) {
        PtmWorkItemRecordBO workItemRecord = ptmService.getWorkItemRecord(workItemId);
        return workItemRecord == null ? null : workItemRecord.getBacklogId();
    }
}

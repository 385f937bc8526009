/*
 * Supplies the status pair used by AbstractApiStatusUpdateService: a version can only leave status
 * 2, and it always lands on status 1.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.annotate.OperateAuthorityVerify;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 审核驳回: versions under review go back to draft.
 */
@Service
@OperateAuthorityVerify
public class ApiRejectUpdateService extends AbstractApiStatusUpdateService {

    @Override
    protected List<Long> fromStatus() {
        return List.of(2L);
    }

    @Override
    protected Long toStatus() {
        return 1L;
    }
}

/*
 * Supplies the inherited status-update logic with one transition, approved status 2 to 3, and
 * carries the operate-authority annotation.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.annotate.OperateAuthorityVerify;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 审核通过: versions under review become developing.
 */
@Service
@OperateAuthorityVerify
public class ApiExaminationPassedUpdateService extends AbstractApiStatusUpdateService {

    @Override
    protected List<Long> fromStatus() {
        return List.of(2L);
    }

    @Override
    protected Long toStatus() {
        return 3L;
    }
}

package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.annotate.OperateAuthorityVerify;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 撤回: the applicant takes versions under review back to draft.
 */
@Service
@OperateAuthorityVerify
public class ApiSpecRetrieveUpdateService extends AbstractApiStatusUpdateService {

    @Override
    protected List<Long> fromStatus() {
        // Only versions in status 2 can be taken back. They return to 1, the same move as a
        // rejection.
        return List.of(2L);
    }

    @Override
    protected Long toStatus() {
        return 1L;
    }
}

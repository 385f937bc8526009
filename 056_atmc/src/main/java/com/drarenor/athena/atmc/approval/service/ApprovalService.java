/*
 * Spring service that passes program progress requests straight to ptmBacklogTransformService, a
 * member inherited from ApprovalParentService, and returns its list of approval activities
 * unchanged.
 */
package com.drarenor.athena.atmc.approval.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalActivityDTO;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class ApprovalService extends ApprovalParentService {

    public List<ApprovalActivityDTO> programProgress(Map<String, Object> approvalStateMap, AuthoredUser user) {
        return ptmBacklogTransformService.programProgress(approvalStateMap, user);
    }
}

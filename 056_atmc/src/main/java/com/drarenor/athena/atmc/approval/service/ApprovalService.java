package com.drarenor.athena.atmc.approval.service;

import com.drarenor.athena.atmc.common.domain.approval.ApprovalActivityDTO;

import com.drarenor.athena.atmc.common.domain.approval.ApprovalStepDTO;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.approval.model.SignOffProgressDataDTO;
import com.drarenor.athena.atmc.approval.model.TaskAndSignRequestDTO;
import com.drarenor.athena.atmc.approval.model.TaskAndSignResponseDTO;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ApprovalService
 */
public interface ApprovalService {
    boolean isPtm(SignOffProgressDataDTO taskSid, AuthoredUser tableNames);
    boolean isPtm(Map<String, Object> approvalStateMap);
    List<ApprovalStepDTO> getTaskApprovalList(SignOffProgressDataDTO signOffProgressDataDTO, AuthoredUser user);
    List<ApprovalActivityDTO> programProgress(Map<String,Object> approvalStateMap, AuthoredUser user);
    List<String> checkTaskAndSign(TaskAndSignRequestDTO taskAndSignRequestDTO, AuthoredUser user);
    Set<Long> getBkList(TaskAndSignRequestDTO taskAndSignRequestDTO, AuthoredUser user);
    List<TaskAndSignResponseDTO> getTaskApprovalAndSignList(TaskAndSignRequestDTO taskAndSignRequestDTO, AuthoredUser user, List<String> tmProjectCodeList, Set<Long> bkList);
    Object getTaskApprovalByTaskIds(List<Long> taskIds);
}

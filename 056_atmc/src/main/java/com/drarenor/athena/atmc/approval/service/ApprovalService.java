package com.drarenor.athena.atmc.approval.service;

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
    Object isPtm(SignOffProgressDataDTO taskSid, AuthoredUser tableNames);
    Object getTaskApprovalList(SignOffProgressDataDTO signOffProgressDataDTO, AuthoredUser user);
    Object programProgress(Map<String,Object> approvalStateMap, AuthoredUser user);
    List<String> checkTaskAndSign(TaskAndSignRequestDTO taskAndSignRequestDTO, AuthoredUser user);
    Set<Long> getBkList(TaskAndSignRequestDTO taskAndSignRequestDTO, AuthoredUser user);
    List<TaskAndSignResponseDTO> getTaskApprovalAndSignList(TaskAndSignRequestDTO taskAndSignRequestDTO, AuthoredUser user, List<String> tmProjectCodeList, Set<Long> bkList);
    Object getTaskApprovalByTaskIds(List<Long> taskIds);
}

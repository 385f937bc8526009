/*
 * Builds a PTM approval query from a workflow instance's process serial number and workitem id,
 * and returns whatever the PTM backlog transform service gives back for it.
 */
package com.drarenor.athena.atmc.common.service.workflow;

import com.drarenor.athena.atmc.common.domain.WorkflowInstance;
import com.drarenor.athena.atmc.common.service.ptm.PtmBacklogTransformService;
import com.drarenor.athena.atmc.http.restful.ptm.model.ApprovalWorkItemByDataDTO;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 工作流程的签核历程：按流程序号与工作项向PTM查询签核过程
 */
@Service
public class WorkflowTransformServiceImpl implements WorkflowTransformService {

    @Autowired
    private PtmBacklogTransformService ptmBacklogTransformService;

    @Override
    public Object getWorkflowHistory(WorkflowInstance workflowInstance) {
        // The workitem id is held as a string: blank becomes null, "42" becomes 42L, and
        // non-numeric text makes Long.valueOf throw NumberFormatException.
        return ptmBacklogTransformService.getTaskApprovalList(ApprovalWorkItemByDataDTO.builder()
                .processSerialNumber(workflowInstance.getSerialNumber())
                .workItemId(StringUtils.isBlank(workflowInstance.getWorkItemId()) ? null : Long.valueOf(workflowInstance.getWorkItemId()))
                .build());
    }
}

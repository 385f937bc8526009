/*
 * REST endpoints under /api/atmc/v1/approval that return approval step lists, workflow history,
 * approval progress and a merged task-and-sign list. Most endpoints first ask ApprovalService
 * whether the request belongs to PTM; if it does they read from ApprovalService, otherwise from
 * BpmApprovalService. The merged list instead queries PTM first and falls back to BPM only when
 * PTM returns nothing. Every result is wrapped by ResponseEntityWrapper.wrapperOk. The user comes
 * from the digi-middleware-auth-user-data request attribute, which is optional, so null may be
 * passed on.
 */
package com.drarenor.athena.atmc.approval;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.approval.model.SignOffProgressDataDTO;
import com.drarenor.athena.atmc.approval.model.TaskAndSignRequestDTO;
import com.drarenor.athena.atmc.approval.model.TaskAndSignResponseDTO;
import com.drarenor.athena.atmc.approval.service.ApprovalService;
import com.drarenor.athena.atmc.approval.service.BpmApprovalService;
import com.drarenor.athena.atmc.common.domain.WorkflowInstance;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalActivityDTO;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalStepDTO;
import com.drarenor.athena.atmc.common.service.workflow.WorkflowTransformService;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description  审批节点json拼装及审批节点历史信息
 */
@RestController
@RequestMapping("/api/atmc/v1/approval")
public class ApprovalController {

    @Autowired
    private ApprovalService approvalService;
    @Autowired
    private BpmApprovalService bpmApprovalService;
    @Autowired
    private WorkflowTransformService workflowTransformService;

    /**
     * The same handler answers both /task and /open/task.
     */
    @PostMapping(value={"/task","/open/task"})
    ResponseEntity<?> task(@RequestBody SignOffProgressDataDTO signOffProgressDataDTO, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false)AuthoredUser user){
        List<ApprovalStepDTO> taskApprovalList;
        // isPtm picks the source from the request body and the user; both services take the same
        // arguments and return List<ApprovalStepDTO>.
        if(approvalService.isPtm(signOffProgressDataDTO, user)) {
            taskApprovalList = approvalService.getTaskApprovalList(signOffProgressDataDTO, user);
        }else {
            taskApprovalList = bpmApprovalService.getTaskApprovalList(signOffProgressDataDTO, user);
        }
        return ResponseEntityWrapper.wrapperOk(taskApprovalList);
    }

    /**
     * Delegates directly to WorkflowTransformService, with no PTM or BPM branching.
     */
    @PostMapping("/workflowHistory")
    ResponseEntity<?> workflowHistory(@RequestBody WorkflowInstance workflowInstance){
        return ResponseEntityWrapper.wrapperOk(workflowTransformService.getWorkflowHistory(workflowInstance));
    }

    @PostMapping("/progress")
    ResponseEntity<?> programProgress(@RequestBody Map<String,Object> approvalStateMap, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false)AuthoredUser user){
        List<ApprovalActivityDTO> approvalActivityDTOS;
        // Unlike the task endpoint, this isPtm overload sees only the raw map, not the user, when
        // choosing the source.
        if(approvalService.isPtm(approvalStateMap))
            approvalActivityDTOS = approvalService.programProgress(approvalStateMap,user);
        else
            approvalActivityDTOS = bpmApprovalService.programProgress(approvalStateMap,user);
        return ResponseEntityWrapper.wrapperOk(approvalActivityDTOS);
    }

    /**
     * 任务及签核合并清单
     * @param taskAndSignRequestDTO
     * @param user
     */
    @PostMapping(value = {"/taskAndSign","/open/taskAndSign"})
    ResponseEntity<?> taskAndSign(@RequestBody TaskAndSignRequestDTO taskAndSignRequestDTO, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false)AuthoredUser user) {
        //1.校验
        List<String> tmProjectCodeList = approvalService.checkTaskAndSign(taskAndSignRequestDTO, user);
        //2.获取看板id列表，获取环境勾稽到TM|BK
        Set<Long> bkList = approvalService.getBkList(taskAndSignRequestDTO, user);
        //3.ptm分支，判断能否从ptm获取，并获取数据
        List<TaskAndSignResponseDTO> ptmList = approvalService.getTaskApprovalAndSignList(taskAndSignRequestDTO,user,tmProjectCodeList,bkList);
        // Steps 1 and 2 run before either source is queried, and their results go unchanged to
        // both the PTM and the BPM call.
        List<TaskAndSignResponseDTO> result;
        // CollectionUtils.isNotEmpty treats null like an empty list, so either one sends the
        // request to BPM. A non-empty PTM list is returned alone and is never merged with BPM
        // data.
        if(CollectionUtils.isNotEmpty(ptmList))
            result = ptmList;
        else
            result = bpmApprovalService.getTaskApprovalAndSignList(taskAndSignRequestDTO,user,tmProjectCodeList,bkList);
        return ResponseEntityWrapper.wrapperOk(result);
    }

    /**
     * Reads only from ApprovalService by task id, with no user and no PTM check.
     */
    @PostMapping(value = {"/getTaskApprovalByTaskIds","/open/getTaskApprovalByTaskIds"})
    ResponseEntity<?> getTaskApprovalByTaskIds(@RequestBody List<Long> taskIds) {
        return ResponseEntityWrapper.wrapperOk(approvalService.getTaskApprovalByTaskIds(taskIds));
    }
}

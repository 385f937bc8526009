/*
 * Serves task panel queries over REST. Each handler passes path, query or body values, plus the
 * optional middleware user, to a service and returns the result through
 * ResponseEntityWrapper.wrapperOk. Most handlers call TaskPanelHandleService directly. Two
 * handlers pick a service by engine: the sources lookup checks whether tasks exist under the main
 * task id, and the panel info lookup checks whether the task is PTM. The PTM branch first runs the
 * card authorization chain and stops with a business exception if the chain rejects the request.
 * The user attribute is optional, so handlers can receive null and forward it unchanged.
 */
package com.drarenor.athena.atmc.task;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.application.aspect.BacklogDataModel;
import com.drarenor.athena.atmc.auth.model.CardAuthDTO;
import com.drarenor.athena.atmc.auth.service.CardAuthProjectChainServiceImpl;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineTypeUtils;
import com.drarenor.athena.atmc.domain.BatchSubTaskReqVO;
import com.drarenor.athena.atmc.domain.TaskEngineExceptionVO;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.task.TaskExceptionDTO;
import com.drarenor.athena.atmc.task.model.TaskEngineSourcesDTO;
import com.drarenor.athena.atmc.task.model.TaskPanelDTO;
import com.drarenor.athena.atmc.task.model.TaskPanelV2DTO;
import com.drarenor.athena.atmc.task.service.BpmTaskPanelHandleService;
import com.drarenor.athena.atmc.task.service.TaskPanelHandleService;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.validation.Valid;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/task/panel")
public class TaskPanelController {

    /**
     * Default service for panel, subtask, source and exception lookups; it also serves PTM tasks
     * in taskEnginePanelInfo.
     */
    @Autowired
    private TaskPanelHandleService taskPanelHandleService;

    /**
     * Used instead of the default service when tasks are found under a main task id, and for
     * non-PTM panel info unless reqPtm is set.
     */
    @Autowired
    private BpmTaskPanelHandleService bpmTaskPanelHandleService;

    /**
     * Consulted only in taskEnginePanelInfo and only for PTM tasks; a false result aborts the
     * request before any panel lookup.
     */
    @Autowired
    private CardAuthProjectChainServiceImpl cardAuthProjectChainService;


    /**
     * 查詢任務的面板信息
     *
     * @param taskId 任務系統中的任務id
     */
    @GetMapping(value = {"/{taskId}", "/open/{taskId}"})
    public ResponseEntity<?> getAllActivity(@PathVariable("taskId") Long taskId,
                                            @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // Both the plain and the /open path run this same logic, and user is null when the request
        // attribute was not set.
        TaskPanelDTO taskPanelDTO = taskPanelHandleService.getAllActivity(taskId,user);
        return ResponseEntityWrapper.wrapperOk(taskPanelDTO);
    }

    @GetMapping("/{mainTaskId}/subtasks")
    ResponseEntity<?> getSubTasks(@PathVariable("mainTaskId") long mainTaskId,
                                  @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        List<TaskPanelDTO> result = taskPanelHandleService.getSubTasks(mainTaskId,user);
        return ResponseEntityWrapper.wrapperOk(result);
    }

    @PostMapping("/subtasks/batch")
    ResponseEntity<?> getBatchSubTasks(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                       @Valid @RequestBody BatchSubTaskReqVO subTaskReqVO) {
        // The body is validated before this runs; the main task id, time interval type and
        // interval value go to the service in that order.
        List<TaskPanelDTO> result = taskPanelHandleService.getBatchSubTasks(subTaskReqVO.getMainTaskId(),user,
                subTaskReqVO.getTimeIntervalType(),subTaskReqVO.getTimeInterval());
        return ResponseEntityWrapper.wrapperOk(result);
    }

    /**
     * Shares its Java name with the batch subtasks handler but is a separate overload, told apart
     * by its single Long parameter and mapped to its own GET path.
     */
    @GetMapping("/getSourcesByMainTaskId")
    @BacklogDataModel("#taskId")
    ResponseEntity<?> getBatchSubTasks(@RequestParam("taskId") Long taskId) {
        // A missing or zero task id short-circuits: for taskId=0 the response is ok with a null
        // body, and neither service is queried.
        if(Objects.isNull(taskId)|| Objects.equals(taskId, 0L)){
            return ResponseEntityWrapper.wrapperOk(null);
        }
        Map<Long, TaskEngineSourcesDTO> result;
        // 查得到主任務下的任務則交由 bpm 處理
        List<Task> tasks = AnalysisEngineTypeUtils.queryTaskByMainTaskId(taskId);
        if(CollectionUtils.isEmpty(tasks)){
            // No tasks, including a null result since CollectionUtils.isEmpty treats null as
            // empty, sends the lookup to the default service.
            result = taskPanelHandleService.getSourcesByMainTaskId(taskId);
        }else {
            result = bpmTaskPanelHandleService.getSourcesByMainTaskId(taskId);
        }
        return ResponseEntityWrapper.wrapperOk(result);
    }

    /**
     * 獲取任務系統中大卡任務的面板詳情
     *
     * @param taskId 任務系統中的任務id
     */
    @Deprecated
    @GetMapping("/getMainTaskEnginePanelInfo")
    public ResponseEntity<?> getMainTaskEnginePanelInfo(@RequestParam("taskId") Long taskId,
        @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        TaskPanelDTO taskPanelDTO = taskPanelHandleService.getMainTaskEnginePanelInfo(taskId,user);
        return ResponseEntityWrapper.wrapperOk(taskPanelDTO);
    }

    /**
     * 獲取任務系統中大卡任務在指定流程記錄下的面板詳情
     * @param taskId 任務系統中的任務id
     * @param routeId 流程記錄id
     */
    @GetMapping("/getTaskEnginePanelInfo")
    public ResponseEntity<?> getTaskEnginePanelInfo(@RequestParam("taskId") Long taskId,@RequestParam("routeId") Long routeId,
        @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // The service takes routeId first and taskId second, the reverse of the request parameter
        // order.
        TaskPanelDTO taskPanelDTO = taskPanelHandleService.getTaskEnginePanelInfo(routeId,taskId,user);
        return ResponseEntityWrapper.wrapperOk(taskPanelDTO);
    }
    /**
     * 查詢任務的面板信息，PTM 任務需先通過卡片權限校驗
     *
     * @param taskId 任務系統中的任務id
     */
    @GetMapping(value = {"/taskEnginePanelInfo","/open/taskEnginePanelInfo"})
    @BacklogDataModel("#taskId")
    public ResponseEntity<?> taskEnginePanelInfo(@RequestParam("taskId") Long taskId, @RequestParam(value = "isShare", required = false) boolean isShare,
                                                 @RequestParam(value = "shareCode", required = false) String shareCode,
                                                 @RequestParam(value = "reqPtm",required = false)boolean reqPtm,
                              @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        TaskPanelV2DTO taskPanelV2DTO;
        // This one flag decides which service answers and is also copied onto the result.
        Boolean ptm = AnalysisEngineTypeUtils.isPtm(taskId, FlowEngineTableEnum.task);
        if (ptm) {
            // The task id serves as the project card id for the authorization check, together with
            // the caller and the share flag and code; an absent isShare binds as false.
            CardAuthDTO cardAuthDTO = new CardAuthDTO();
            cardAuthDTO.setAuthoredUser(user);
            cardAuthDTO.setProjectCardId(taskId);
            cardAuthDTO.setIsShare(isShare);
            cardAuthDTO.setShareCode(shareCode);
            if (!cardAuthProjectChainService.execute(cardAuthDTO)){
                throw ErrorCodeEnum.ATMC_CROSS_TENANT_ERROR_MSG.getBusinessException();
            }
            taskPanelV2DTO = taskPanelHandleService.taskEnginePanelInfo(taskId, user);
        } else {
            // For a non-PTM task, reqPtm=true returns an empty DTO without asking the BPM service;
            // an absent reqPtm binds as false.
            if (reqPtm) {
                taskPanelV2DTO = new TaskPanelV2DTO();
            } else {
                taskPanelV2DTO = bpmTaskPanelHandleService.taskEnginePanelInfo(taskId, user);
            }
        }
        // Set on all three outcomes, including the empty DTO, so callers can tell which engine
        // answered.
        taskPanelV2DTO.setIsPTM(ptm);
        return ResponseEntityWrapper.wrapperOk(taskPanelV2DTO);
    }

    /**
     * 查詢任務系統的公用端點異常信息
     * @param taskEngineExceptionVO  任務id 與任務編碼
     */
    @PostMapping("/taskEngineExceptionInfo")
    public ResponseEntity<?> taskEngineExceptionInfo(@RequestBody TaskEngineExceptionVO taskEngineExceptionVO,
                                                      @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // Looks up exception entries by the task id and task code taken from the request body.
        List<TaskExceptionDTO> taskPanelExceptionDTO = taskPanelHandleService.getTaskEngineExceptionInfo(taskEngineExceptionVO.getTaskId(), taskEngineExceptionVO.getTaskCode());
        return ResponseEntityWrapper.wrapperOk(taskPanelExceptionDTO);
    }
}

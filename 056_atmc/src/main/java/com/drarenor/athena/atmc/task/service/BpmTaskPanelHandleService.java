/*
 * Builds task-engine data for BPM tasks by reading local task rows through the inherited mapper,
 * and hands off to the PTM transform services when nothing is found locally.
 * getSourcesByMainTaskId maps each sub-task id to its source ids, EOC info, start time and
 * open-window operations. taskEnginePanelInfo assembles the panel DTO and then runs the inherited
 * tenant, reassign, pinning and permission steps on either the local or the fallback result.
 */
package com.drarenor.athena.atmc.task.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.task.TaskExtendDTO;
import com.drarenor.athena.atmc.common.domain.task.TaskSourceDTO;
import com.drarenor.athena.atmc.core.meta.enums.ActivityState;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.task.model.TaskEngineSourcesDTO;
import com.drarenor.athena.atmc.task.model.TaskPanelV2DTO;
import com.drarenor.athena.atmc.task.model.taskEngine.TaskPanelRouteV2DTO;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class BpmTaskPanelHandleService extends TaskPanelHandleParentService {

    public Map<Long, TaskEngineSourcesDTO> getSourcesByMainTaskId(Long mainTaskId) {
        // A null or zero main task id yields null rather than an empty map.
        if (mainTaskId == null || Objects.equals(mainTaskId, Long.valueOf(0))) {
            return null;
        }
        Map<Long, TaskEngineSourcesDTO> resultMap = new HashMap<>();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("main_task_id", mainTaskId);
        List<Task> taskList = taskMapper.selectByMap(paramMap);
        if (taskList == null || taskList.size() == 0) {
            // With no local rows, the PTM transform service's result is returned unchanged.
            return ptmTransformService.getSourcesByMainTaskId(mainTaskId);
        }
        for (Task task : taskList) {
            String sourceIds = task.getSourceIds();
            // Tasks without source ids are left out of the map entirely.
            if (StringUtils.isEmpty(sourceIds)) {
                continue;
            }
            String[] sourceIdArr = sourceIds.split(",");
            TaskSourceDTO taskSource = new TaskSourceDTO();
            // The comma-split ids go into a set, so "a,b,a" becomes {a, b}; spaces are not
            // trimmed.
            taskSource.setSourceIds(Arrays.stream(sourceIdArr).collect(Collectors.toSet()));
            taskSource.setEocName(task.getEocName());
            taskSource.setEocType(task.getEocType());
            TaskEngineSourcesDTO taskEngineSourcesDTO = new TaskEngineSourcesDTO();
            taskEngineSourcesDTO.setStartTime(task.getCreateTime());
            taskEngineSourcesDTO.setSources(taskSource);
            TaskExtendDTO taskExtendDTO = new TaskExtendDTO();
            taskExtendDTO.setTmTaskId(task.getTmTaskId());
            taskExtendDTO.setBusinessUnit(task.getBusinessUnit());
            //构造sourceOperations
            List sourceOperations = buildSourceOpenWindowOperation(taskExtendDTO);
            taskEngineSourcesDTO.setSourceOperations(sourceOperations);
            resultMap.put(task.getId(), taskEngineSourcesDTO);
        }
        return resultMap;
    }

    @Override
    public TaskPanelV2DTO taskEnginePanelInfo(Long taskId, AuthoredUser user) {
        // The lookup is scoped by tenant, so a task belonging to another tenant also comes back
        // null and falls through to PTM.
        TaskExtendDTO task = taskMapper.selectTaskPanelByPrimaryKey(taskId, user.getTenantId());
        TaskPanelV2DTO taskPanelV2DTO = null;
        if (task != null) {
            TaskPanelRouteV2DTO taskPanelRouteV2DTO = getTaskEngineRouteV2(task);
            task.setIsOwner(Objects.equals(user.getUserId(), task.getPersonInCharge()));
            task.setPinning(getIsPinning(taskId, user));
            // The task counts as finished only when its state equals the COMPLETED activity code.
            task.setFinished(Objects.equals(Integer.valueOf(ActivityState.COMPLETED.getCode()), task.getState()));
            taskPanelV2DTO = new TaskPanelV2DTO();
            taskPanelV2DTO.setTask(task);
            taskPanelV2DTO.setRoute(taskPanelRouteV2DTO);
        } else {
            taskPanelV2DTO = ptmProjectTransformService.getTaskEnginePanelInfo(taskId, user);
        }
        // Throws IllegalArgumentException when neither source found the task.
        Assert.notNull(taskPanelV2DTO, String.format("任务id:%s不存在或租户不正确", taskId));
        // The tenant check runs on whichever path produced the DTO, so the PTM result is checked
        // too.
        checkIsCrossTenantId(user.getTenantId(), taskPanelV2DTO.getTask().getTenantId());
        setTaskResign(user, taskPanelV2DTO);
        setTaskPinning(user, taskPanelV2DTO);
        setAppPermissionTaskEngine(taskPanelV2DTO, user);
        return taskPanelV2DTO;
    }
}

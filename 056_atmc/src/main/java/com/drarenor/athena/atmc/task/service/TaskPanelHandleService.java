/*
 * Spring service for the task panel that reuses the transform services held by its parent class.
 * Source lookups are passed through, while taskEnginePanelInfo loads the panel, checks that it
 * exists and belongs to the user's tenant, and only then adds resign, pinning and app permission
 * data.
 */
package com.drarenor.athena.atmc.task.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.project.model.SubProjectRequestV2DTO;
import com.drarenor.athena.atmc.task.model.TaskDataSourcesRespDTO;
import com.drarenor.athena.atmc.task.model.TaskEngineSourcesDTO;
import com.drarenor.athena.atmc.task.model.TaskPanelV2DTO;

import java.util.Map;
import java.util.Objects;

import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class TaskPanelHandleService extends TaskPanelHandleParentService {

    /**
     * 根据mainTaskId获取sources
     */
    public Map<Long, TaskEngineSourcesDTO> getSourcesByMainTaskId(Long mainTaskId) {
        // Treats null and 0 as absent and returns null without calling the transform service.
        if(mainTaskId == null || Objects.equals(mainTaskId, 0L)) {
            return null;
        }
        return ptmTransformService.getSourcesByMainTaskId(mainTaskId);
    }

    public TaskDataSourcesRespDTO getSourcesByMainTaskIdV2(SubProjectRequestV2DTO subProjectRequestV2DTO) {
        return ptmTransformService.getSourcesByMainTaskIdV2(subProjectRequestV2DTO);
    }

    @Override
    public TaskPanelV2DTO taskEnginePanelInfo(Long taskId, AuthoredUser user){
        TaskPanelV2DTO taskPanelV2DTO = ptmProjectTransformService.getTaskEnginePanelInfo(taskId, user);
        // A missing panel throws IllegalArgumentException carrying the task id, before the tenant
        // check reads the panel's task.
        Assert.notNull(taskPanelV2DTO, String.format("任务id:%s不存在或租户不正确", taskId));
        checkIsCrossTenantId(user.getTenantId(), taskPanelV2DTO.getTask().getTenantId());
        setTaskResign(user, taskPanelV2DTO);
        setTaskPinning(user, taskPanelV2DTO);
        setAppPermissionTaskEngine(taskPanelV2DTO, user);
        return taskPanelV2DTO;
    }
}

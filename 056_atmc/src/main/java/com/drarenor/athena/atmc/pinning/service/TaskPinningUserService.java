/*
 * Supplies the task-engine variant of the pinned-task lookup by overriding dealTaskInfo from
 * TaskPinningUserParentService. Instead of a mapper read, it asks CommonPtmTransformService for an
 * activity task or a plain task, depending on the pinning type, then marks the result with the
 * engine type "TaskEngine".
 */
package com.drarenor.athena.atmc.pinning.service;

import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.service.ptm.CommonPtmTransformService;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.aim.AimService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.TaskPinningUserMapper;
import com.drarenor.athena.atmc.pinning.model.PinningTypeEnum;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import com.drarenor.athena.atmc.proxy.eoc.EocFacadeService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskPinningUserService extends TaskPinningUserParentService {

    private static final Logger log = LoggerFactory.getLogger(TaskPinningUserService.class);

    @Autowired
    private TaskPinningUserMapper taskPinningUserMapper;

    @Autowired
    private UserService userService;

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private TaskMapper taskMapper;

    @Autowired
    private SendMessageService sendMessageService;

    @Autowired
    private CommonPtmTransformService commonPtmTransformService;

    @Autowired
    private EocFacadeService eocFacadeService;

    @Autowired
    private AimService aimService;

    @Override
    public Task dealTaskInfo(Long mainTaskId, Integer type){
        // A null type falls back to PROJECT's value 1, which the switch sends to the default
        // branch.
        type = type!=null?type:PinningTypeEnum.PROJECT.getType();
        Task task;
        switch (type){
            // 2 is TASK's value in PinningTypeEnum and selects the activity task lookup.
            case 2:
                task =  commonPtmTransformService.getActivityTask(mainTaskId);
                break;
            // Covers 1 and any other number, such as 3, which is read as a plain task.
            default:
                task =  commonPtmTransformService.getTask(mainTaskId);
                break;
        }
        // A null result is returned as it is, with no engine type.
        if(task!=null){
            task.setEngineType("TaskEngine");
        }
        return task;
    }
}

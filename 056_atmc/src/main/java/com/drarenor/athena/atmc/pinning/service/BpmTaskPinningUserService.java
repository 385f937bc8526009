/*
 * Supplies the flow-engine variant of the pinned-task lookup by overriding dealTaskInfo from
 * TaskPinningUserParentService. It loads a Task row by id through TaskMapper and tags it with the
 * engine type "FlowEngine", so code working with the result can tell which engine the task belongs
 * to.
 */
package com.drarenor.athena.atmc.pinning.service;

import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.service.ptm.CommonPtmTransformService;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.aim.AimService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.TaskPinningUserMapper;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import com.drarenor.athena.atmc.proxy.eoc.EocFacadeService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BpmTaskPinningUserService extends TaskPinningUserParentService {

    private static final Logger log = LoggerFactory.getLogger(BpmTaskPinningUserService.class);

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
    private PtmService ptmService;

    @Autowired
    private AimService aimService;

    /**
     * The type argument is ignored here: the id is always read with taskMapper.selectById. A
     * missing row yields null and no engine type is set, so callers must handle a null task.
     */
    @Override
    public Task dealTaskInfo(Long mainTaskId, Integer type){
        Task task = taskMapper.selectById(mainTaskId);
        if(task!=null){
            task.setEngineType("FlowEngine");
        }
        return task;
    }

}

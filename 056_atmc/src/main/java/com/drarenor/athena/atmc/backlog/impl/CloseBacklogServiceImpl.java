/*
 * Closes backlog work items and announces each close as an event. closeAndSetActionId looks up the
 * BPM work item by the action id. When no such item exists, it hands the action to the PTM
 * transform service. For a found item it closes the item through the private update helper, sweeps
 * the rest of an or-sign step, closes every child of a group parent, and closes the parent once no
 * sibling lacks an action id. Each close registers an after-commit hook that posts a CLOSE event
 * on the async event bus, so events go out only when the surrounding transaction commits.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.backlog.CloseBacklogService;
import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.backlog.CloseBacklogActionDTO;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.enums.SignCategory;
import com.drarenor.athena.atmc.common.enums.WorkitemState;
import com.drarenor.athena.atmc.common.service.ptm.PtmBacklogTransformService;
import com.drarenor.athena.atmc.core.meta.constants.GlobalConstant;
import com.drarenor.athena.atmc.enentbus.BacklogMqttEvent;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.google.common.eventbus.AsyncEventBus;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
public class CloseBacklogServiceImpl implements CloseBacklogService {

    private static final Logger log = LoggerFactory.getLogger(CloseBacklogServiceImpl.class);
    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private BpmActivityStepMapper bpmActivityStepMapper;

    /**
     * Supplies the task card that is attached to each close event, fetched after commit so it
     * reflects the closed state.
     */
    @Autowired
    private TodoBacklogQueryService todoBacklogQueryService;

    /**
     * Guava's async bus hands posted events to its executor, so subscribers run off the committing
     * thread.
     */
    @Autowired
    private AsyncEventBus asyncEventBus;

    @Autowired
    private PtmTransformService ptmTransformService;

    @Autowired
    private PtmBacklogTransformService ptmBacklogTransformService;

    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    @Override
    public int closeAndSetActionId(CloseBacklogActionDTO action) {
        int result = 0;
        // The user is read here on the calling thread, because the close events are built later in
        // afterCommit callbacks that reuse this value.
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();

        if(action.getSubState() == null){
            // The default sub-state 10 is written to sub_state and also copied into the child and
            // parent close actions built below.
            action.setSubState(10);
        }
        BpmActivityWorkitem wi = bpmActivityWorkitemMapper.selectById(action.getId());

        if(wi == null){
            // An id with no BPM work item is treated as a PTM backlog; none of the step, child or
            // parent handling applies to it.
            result = closePtmBacklog(action,user);
            return result;
        }
        BpmActivityStep step = bpmActivityStepMapper.selectById(wi.getActivityStepId());
        //若为或签工作项 处理后将该步骤的所有工作项都更改为完成状态 并更改wi的actionId
        if(Objects.equals(step.getSignType(), SignCategory.SIGNOR.getValue())){
            // This item is closed first with the given actionId. The sweep then fills actionId
            // only on items where it is blank, so items that already carry an actionId keep it.
            result += closeAndSetActionId(action,user, wi);

            this.closeSingOrWorkitemByBpmStepId(step.getId(),action.getActionId());
        }
        //其他情况 直接结束该待办
        else {
            result += closeAndSetActionId(action,user, wi);
        }
        // 判断是否存在子集待办 存在的话 直接将子集待办全部完成
        if(wi.getGroupId() == 0 && bpmActivityWorkitemMapper.selectChildCount(wi.getId()) > 0){
            QueryWrapper<BpmActivityWorkitem> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("group_id",wi.getId());
            List<BpmActivityWorkitem> childWorkitemList = bpmActivityWorkitemMapper.selectList(queryWrapper);
            // Each child is closed with the parent's actionId and subState, and each child's
            // update count is added to result.
            for (BpmActivityWorkitem childWorkitem : childWorkitemList) {
                CloseBacklogActionDTO closeAction = CloseBacklogActionDTO.builder()
                        .id(childWorkitem.getId())
                        .actionId(action.getActionId())
                        .subState(action.getSubState()).build();
                // Each child is updated by its own id, and the close event carries that child work
                // item.
                result += closeAndSetActionId(closeAction,user, childWorkitem);
            }
        }
        // 判断是否存在父集待办 存在的话 判断是否全部子集待办是否处理完成 若是 则处理父集待办
        if(wi.getGroupId() != 0){
            // A non-null result is some sibling in the group that still has an empty actionId;
            // null means every child, including the one just updated in this transaction, has one.
            // For example, with parent 5 and children 6 and 7, closing 6 while 7 is open finds 7
            // and stops; a later close of 7 finds none and closes 5.
            BpmActivityWorkitem childWorkitem = bpmActivityWorkitemMapper.selectOneActionIdIsEmptyByGroupId(wi.getGroupId());

            if(childWorkitem == null){
                CloseBacklogActionDTO closeAction = CloseBacklogActionDTO.builder()
                        .id(wi.getGroupId())
                        .actionId(action.getActionId())
                        .subState(action.getSubState()).build();
                // The parent close loads the parent work item for its event, so the event and the
                // update both describe the parent.
                result += closeAndSetActionId(closeAction,user, bpmActivityWorkitemMapper.selectById(wi.getGroupId()));
            }
        }
        return result;

    }

    @Override
    public List<BpmActivityWorkitem> closeSingOrWorkitemByBpmStepId(long bpmStepId) {
        return this.closeSingOrWorkitemByBpmStepId(bpmStepId,null);
    }

    /**
     * Completes the step's work items one by one and returns the items it changed. No close events
     * are sent for them. The one-argument overload passes a null actionId, which leaves blank
     * actionIds blank.
     */
    public List<BpmActivityWorkitem> closeSingOrWorkitemByBpmStepId(long bpmStepId, String actionId){
        List<BpmActivityWorkitem> list = new ArrayList<>();

        //处理该步骤的所有工作项 将其更改为完成状态
        List<BpmActivityWorkitem> workitemList = bpmActivityWorkitemMapper.selectAllByStepSqlId(bpmStepId);
        for (BpmActivityWorkitem bpmActivityWorkitem : workitemList) {
            //跳过已完成、父集、逾期及类型11的待办 父集待办会在子集待办完成后完成
            if(Objects.equals(bpmActivityWorkitem.getState(), WorkitemState.COMPLETED.getValue())
                    || bpmActivityWorkitemMapper.selectChildCount(bpmActivityWorkitem.getId()) > 0
                    || Objects.equals(bpmActivityWorkitem.getType(), GlobalConstant.OVERDUE_BACKLOG_TYPE)
                    || Objects.equals(bpmActivityWorkitem.getType(), GlobalConstant.ASSIST_TYPE)){
                continue;
            }
            bpmActivityWorkitem.setState(WorkitemState.COMPLETED.getValue());
            if(StringUtils.isBlank(bpmActivityWorkitem.getActionId())){
                bpmActivityWorkitem.setActionId(actionId);
            }
            bpmActivityWorkitem.setRowMoidfyTime(LocalDateTime.now());
            bpmActivityWorkitemMapper.updateById(bpmActivityWorkitem);
            list.add(bpmActivityWorkitem);
        }
        return list;
    }

    /**
     * Writes state 3, the sub-state and two timestamps for one id. The same `now` is handed to the
     * event so the event copy matches the row. Returns the update's row count.
     */
    private int closeAndSetActionId(CloseBacklogActionDTO action, AuthoredUser user,BpmActivityWorkitem workItem){
        int result = 0;
        LocalDateTime now = LocalDateTime.now();
        UpdateWrapper<BpmActivityWorkitem> updateWrapper = new UpdateWrapper<>();
        updateWrapper.eq("id", action.getId());
        updateWrapper.set("action_id", action.getActionId())
                .set("state", 3)
                .set("sub_state",action.getSubState())
                .set("closed_time",now)
                .set("row_moidfy_time",now);
        result = bpmActivityWorkitemMapper.update(null, updateWrapper);

        //事务提交后发送待办关闭Mqtt事件
        try {
            // Spring throws IllegalStateException here when no transaction synchronization is
            // active. The catch logs it, so the update stands but no event is sent.
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                @Override
                public void afterCommit() {
                    sendBacklogCloseMqttEvent(action, user, workItem, now);
                }
            });
        } catch (Exception ex) {
            log.error("this transaction has exception!",ex);
        }

        return result;
    }

    private void sendBacklogCloseMqttEvent(CloseBacklogActionDTO action, AuthoredUser user, BpmActivityWorkitem workItem, LocalDateTime now) {
        try {
            //以关闭后的状态复制workItem
            TaskCardDTO taskCardDTO = todoBacklogQueryService.getBacklogCardById((workItem.getId()));
            BpmActivityWorkitem workItemCopy = new BpmActivityWorkitem();
            // Commons BeanUtils takes (destination, source), so workItem is copied into
            // workItemCopy and the caller's object is left unchanged.
            BeanUtils.copyProperties(workItemCopy,workItem);
            workItemCopy.setState(3);
            workItemCopy.setActionId(action.getActionId());
            workItemCopy.setSubState(action.getSubState());
            workItemCopy.setClosedTime(now);
            workItemCopy.setRowMoidfyTime(now);
            BacklogMqttEvent backlogEvent = new BacklogMqttEvent(
                    BacklogEventDTO.builder().workItem(workItemCopy).taskCardDTO(taskCardDTO).build(),
                    OperatorType.CLOSE.name(),
                    user);

            this.asyncEventBus.post(backlogEvent);
        } catch (Exception ex) {
            // Failures here happen after commit, so they are only logged and cannot undo the
            // close.
            log.warn(ex.getMessage(),ex);
        }
    }

    private int closePtmBacklog(CloseBacklogActionDTO action, AuthoredUser user){
        int result = ptmBacklogTransformService.closeBacklog(action);
        return result;
    }

    @Override
    public int closeDataUniformityBacklog(CloseBacklogActionDTO action) {
        if(!Objects.equals(action.getDataFrom(),"PTM")){
            UpdateWrapper<BpmActivityWorkitem> updateWrapper = new UpdateWrapper<>();
            updateWrapper.eq("id", action.getId());
            updateWrapper.set("action_id", action.getActionId())
                    .set("state", 3)
                    .set("sub_state",action.getSubState())
                    .set("closed_time",LocalDateTime.now())
                    .set("row_moidfy_time",LocalDateTime.now());
            return bpmActivityWorkitemMapper.update(null, updateWrapper);
        }else{
            UpdateWrapper<PtmBacklog> updateWrapper = new UpdateWrapper<>();
            updateWrapper.eq("backlog_id", action.getId());
            updateWrapper.set("action_id", action.getActionId())
                    .set("closed", 1)
                    .set("closed_time",LocalDateTime.now())
                    .set("modify_date",LocalDateTime.now());
            return ptmBacklogMapper.update(null, updateWrapper);
        }
    }
}

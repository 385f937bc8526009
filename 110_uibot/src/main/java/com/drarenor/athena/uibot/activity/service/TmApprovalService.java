/*
 * Fills a performer's task page with approval submit actions. process first picks the configured
 * TmAction list for the current BPM activity. It tries the activity's approve setting (a sequence
 * matched by key, or the page actions for a decision) and falls back to the approves list. Each
 * TmAction is converted by TaskSubmitActionCreateService, given a submit type and its
 * start-approve activities, and the first result becomes the default. If every task in the context
 * already has a finished action id on its first backlog, backlogFinishedByApprove marks the page
 * finished, removes its actions and derives a finished title.
 */
package com.drarenor.athena.uibot.activity.service;

import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.SubmitType;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.activity.domain.TmAction;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.activity.domain.TmApproval;
import com.drarenor.athena.uibot.activity.domain.TmDataState;
import com.drarenor.athena.uibot.activity.domain.TmSequence;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;
import com.drarenor.athena.uibot.util.AttachmentUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class TmApprovalService {

    @Autowired
    TaskSubmitActionCreateService submitActionCreateService;

    @Autowired
    MessageUtils messageUtils;
    /**
     * Returns without changing actionVO for shared contexts, an empty task list, a page that is
     * not shown by default, or any identity other than "performer".
     */
    public void process(ExecuteContext executeContext, TmActivity tmActivity, TmDataState dataState, TaskPageDefine actionVO) {
        if (executeContext.isShared()) {
            return;
        }

        if (CollectionUtils.isEmpty(executeContext.getTaskWithBacklogDataList())) {
            return;
        }

        if (!actionVO.isDefaultShow()) {
            return;
        }

        if (!Objects.equals(executeContext.getIdentity(), "performer")) {
            return;
        }
        TaskWithBacklogData taskWithBacklogData = executeContext.getTaskWithBacklogData();

        List<TmAction> submits = null;
        if (tmActivity.getApprove() != null) {
            if ("sequence".equals(tmActivity.getApprove().getType()) && tmActivity.getApprove().getSequence() != null) {
                List<TmSequence> sequence = tmActivity.getApprove().getSequence();
                // With one sequence entry, its submits are used whatever its key is; keys are
                // matched only when there are several.
                if (sequence.size() == 1) {
                    submits = tmActivity.getApprove().getSequence().get(0).getSubmits();
                } else {
                    for (TmSequence tmSequence : sequence) {
                        // An exact key match wins for the entry being checked; otherwise an
                        // added-step id containing "-ADD-" matches the first key it starts with.
                        // With keys ["A1","A2"] and activity id "A1-ADD-2", A1's submits are
                        // chosen. Entries are checked in list order, so the first hit stops the
                        // scan.
                        if (Objects.equals(taskWithBacklogData.getBpmActivityId(), tmSequence.getKey())) {
                            submits = tmSequence.getSubmits();
                            break;
                        } else if (taskWithBacklogData.getBpmActivityId().contains("-ADD-") && taskWithBacklogData.getBpmActivityId().startsWith(tmSequence.getKey())) {
                            submits = tmSequence.getSubmits();
                            break;
                        }
                    }
                }
            } else if ("decision".equals(tmActivity.getApprove().getType())) {
                if (tmActivity.getPages() != null) {
                    submits = tmActivity.getPages().getSubmitActions();
                }
            }
        }
        // Also reached when no sequence key matched, so the approves list is a fallback and not
        // only a different form of configuration.
        if (submits == null) {
            if (tmActivity.getApproves() != null) {
                if (tmActivity.getApproves().size() == 1) {
                    submits = tmActivity.getApproves().get(0).getSubmits();
                } else {
                    for (TmApproval tmApproval : tmActivity.getApproves()) {
                        if (Objects.equals(taskWithBacklogData.getBpmActivityId(), tmApproval.getKey())) {
                            submits = tmApproval.getSubmits();
                            break;
                        } else if (taskWithBacklogData.getBpmActivityId().contains("-ADD-") && taskWithBacklogData.getBpmActivityId().startsWith(tmApproval.getKey())) {
                            submits = tmApproval.getSubmits();
                            break;
                        }
                    }
                }
            }

        }
        // No configured actions leaves the page's existing submit actions untouched.
        if (CollectionUtils.isEmpty(submits)) {
            return;
        }

        // Runs on the chosen TmAction list before conversion, using the activity's attachment
        // setting.
        AttachmentUtil.appendEffectAfterSubmitAction(executeContext, tmActivity.getAttachment(), submits);

        List<SubmitAction> actionsList = new ArrayList<>();
        for (TmAction tmAction : submits) {
            // Actions the creator returns as null are skipped, so actionsList can be shorter than
            // submits or empty.
            SubmitAction submitAction = submitActionCreateService.create(executeContext, executeContext.getProjectData(), taskWithBacklogData, tmAction);
            if (submitAction == null) {
                continue;
            }
            // The data state's submit type is used first; only when it is null is a non-batch type
            // on the main datasource created. That new type is stored back on dataState, so later
            // actions in the loop get the same instance.
            submitAction.setSubmitType(dataState.getSubmitType());
            if (submitAction.getSubmitType() == null) {
                if (dataState.getSubmitType() != null) {
                    submitAction.setSubmitType(dataState.getSubmitType());
                } else {
                    final SubmitType submitType = new SubmitType();
                    submitType.setIsBatch(false);
                    submitType.setSchema(actionVO.getDataSourceSet().getMainDatasource());
                    submitAction.setSubmitType(submitType);
                    dataState.setSubmitType(submitType);
                }
            }
            setApprovalActionStartApproveActivity(submitAction, tmActivity);
            actionsList.add(submitAction);
        }
        // The first converted action is the default; with no converted actions the page gets an
        // empty list and no default.
        if (actionsList.size() > 0) {
            actionsList.get(0).setDefaultAction(true);
        }
        actionVO.setSubmitActions(actionsList);


        //仅当所有待办都已实际完结时，才标记为完结
        String finishedActionId = taskWithBacklogData.getBacklog().get(0).getFinishedActionId();
        if (!StringUtils.isEmpty(finishedActionId)) {
            // Any task in the context with no backlog or with an empty finished action id cancels
            // the finished state for the whole page.
            for (TaskWithBacklogData withBacklogData : executeContext.getTaskWithBacklogDataList()) {
                if (CollectionUtils.isEmpty(withBacklogData.getBacklog()) || StringUtils.isEmpty(withBacklogData.getBacklog().get(0).getFinishedActionId())) {
                    finishedActionId = null;
                    break;
                }
            }
        }
        if (!StringUtils.isEmpty(finishedActionId)) {
            backlogFinishedByApprove(actionVO, submits, finishedActionId);
        }
    }

    /**
     *  重签时从当前活动开始签核，重办时从配置的起始签核活动开始，附加动作递归处理
     * @param submitAction
     * @param tmActivity
     */
    public void setApprovalActionStartApproveActivity(SubmitAction submitAction, TmActivity tmActivity) {
        // Only WF and TaskEngine actions are changed, so PTM-category actions keep their start
        // activity. Reapprove starts from this activity's id as a one-element list, reexecute uses
        // the activity's configured start list, and attached actions are handled recursively with
        // the same activity.
        if (("WF".equals(submitAction.getCategory()) || "TaskEngine".equals(submitAction.getCategory())) && "reapprove".equals(submitAction.getServiceId().getName())) {
            List<String> startApproveActivity = new ArrayList<>();
            startApproveActivity.add(tmActivity.getActivityId());
            submitAction.setStartApproveActivity(startApproveActivity);
        } else if (("WF".equals(submitAction.getCategory()) || "TaskEngine".equals(submitAction.getCategory())) && "reexecute".equals(submitAction.getServiceId().getName())) {
            submitAction.setStartApproveActivity(tmActivity.getStartApproveActivity());
        }
        if (!CollectionUtils.isEmpty(submitAction.getAttachActions())) {
            for (SubmitAction attachAction : submitAction.getAttachActions()) {
                setApprovalActionStartApproveActivity(attachAction, tmActivity);
            }
        }
    }
    /**
     * Clears operations and submit actions before the title is chosen, so a finished page shows no
     * buttons even when no title is found. A configured action whose id or actionId equals the
     * finished id supplies the title, with returnText preferred over title, and the first such
     * action ends the method.
     */
    private void backlogFinishedByApprove(TaskPageDefine action, List<TmAction> tmSubmitActions, String finishedActionId) {
        action.setFinished(true);
        action.setOperations(null);
        action.setSubmitActions(null);
        if (!CollectionUtils.isEmpty(tmSubmitActions)) {
            for (TmAction tmSubmitAction : tmSubmitActions) {
                if (Objects.equals(tmSubmitAction.getId(), finishedActionId) || Objects.equals(tmSubmitAction.getActionId(), finishedActionId)) {
                    if (StringUtils.isEmpty(tmSubmitAction.getReturnText())) {
                        action.setFinishedTitle(tmSubmitAction.getTitle());
                    } else {
                        action.setFinishedTitle(tmSubmitAction.getReturnText());
                    }
                    return;
                }
            }
        }
        // 特殊处理
        if (StringUtils.isEmpty(action.getFinishedTitle())) {
            if (Objects.equals(finishedActionId, "athena_bpm_reassign")) {
                action.setFinishedTitle(messageUtils.getMessage("backlog.activity.reassign"));
            } else if (Objects.equals(finishedActionId, "athena_bpm_cancel")) {
                action.setFinishedTitle(messageUtils.getMessage("backlog.activity.cancel"));
            } else if (Objects.equals(finishedActionId, "uibot_retrive")) {
                action.setFinishedTitle(messageUtils.getMessage("uibot.activity.retrieved"));
            } else if (Objects.equals(finishedActionId, "uibot_action_id_finished")) {
                // The message key is the same string as the finished action id.
                action.setFinishedTitle(messageUtils.getMessage("uibot_action_id_finished"));
            }
        }
    }

}

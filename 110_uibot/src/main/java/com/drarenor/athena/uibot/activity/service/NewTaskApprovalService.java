/*
 * Builds the approval submit actions shown on a task page, and marks the page finished once every
 * pending backlog is handled. process first picks a TmAction list. It looks in the activity's
 * approve config: a sequence entry matched to the current BPM activity id, or the decision page's
 * actions. If that yields nothing, it looks in the approves list. It then converts each action
 * through the injected create service, gives it a submit type, and sets its start-approve
 * activity, recursing into attached actions. The result is written onto the TaskPageDefine, and
 * backlogFinishedByApprove may clear it again. The data state's submit type is shared: the first
 * action lacking one creates it, and later actions reuse it.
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
public class NewTaskApprovalService {
    /**
     * Converts one configured TmAction into a SubmitAction; a null result is skipped by process.
     */
    @Autowired
    NewTaskSubmitActionCreateService submitActionCreateService;

    @Autowired
    MessageUtils messageUtils;

    public void process(ExecuteContext executeContext, TmActivity tmActivity, TmDataState dataState, TaskPageDefine actionVO) {
        //如果不存在代办, 说明为查询任务, 无需进行审批
        if (CollectionUtils.isEmpty(executeContext.getTaskWithBacklogDataList())) {
            return;
        }

        //非首选的查询操作, 无需输出审批
        if (!actionVO.isDefaultShow()) {
            return;
        }

        // 任务正在执行的activity & 在sequence里的key&提交
        TaskWithBacklogData taskWithBacklogData = executeContext.getTaskWithBacklogData();

        // Stays null when no config entry matches, which is what triggers the approves fallback
        // below. An empty list found in config does not trigger the fallback, but is later skipped
        // by the isEmpty check.
        List<TmAction> submits = null;
        if (tmActivity.getApprove() != null) {
            if ("sequence".equals(tmActivity.getApprove().getType()) &&
                    tmActivity.getApprove().getSequence() != null) {
                List<TmSequence> sequence = tmActivity.getApprove().getSequence();

                // A lone sequence entry is used whatever its key is.
                if (sequence.size() == 1) {
                    submits = tmActivity.getApprove().getSequence().get(0).getSubmits();
                } else {
                    // The first matching entry wins. A match is an exact key, or an id containing
                    // "-ADD-" that starts with the key. For example, id "node1-ADD-2" matches key
                    // "node1".
                    for (TmSequence tmSequence : sequence) {
                        //判断 key 是否为返岗前的节点，如果是返岗的节点，则需要比对后续的节点ID
                        if (Objects.equals(taskWithBacklogData.getBpmActivityId(), tmSequence.getKey())
                                || (taskWithBacklogData.getBpmActivityId().contains("-ADD-") && taskWithBacklogData.getBpmActivityId().startsWith(tmSequence.getKey()))) {
                            submits = tmSequence.getSubmits();
                            break;
                        }
                    }
                }
            } else if ("decision".equals(tmActivity.getApprove().getType()) && tmActivity.getPages() != null) {
                //当前节点的执行操作无法找到配置表
                submits = tmActivity.getPages().getSubmitActions();
            }
        }

        //从Approves 中找submits
        if (submits == null && tmActivity.getApproves() != null) {
            // Same selection rule as the sequence branch: a single entry is taken unconditionally,
            // otherwise the first key match.
            if (tmActivity.getApproves().size() == 1) {
                submits = tmActivity.getApproves().get(0).getSubmits();
            } else {
                for (TmApproval tmApproval : tmActivity.getApproves()) {
                    //判断 key 是否为返岗前的节点，如果是返岗的节点，则需要比对后续的节点ID
                    if (Objects.equals(taskWithBacklogData.getBpmActivityId(), tmApproval.getKey())
                            || (taskWithBacklogData.getBpmActivityId().contains("-ADD-") && taskWithBacklogData.getBpmActivityId().startsWith(tmApproval.getKey()))) {
                        submits = tmApproval.getSubmits();
                        break;
                    }
                }
            }
        }


        // With no submits, the page gets no submit actions and the finished check below is not
        // run.
        if (!CollectionUtils.isEmpty(submits)) {
            // 发起人可执行attachment的新增操作
            AttachmentUtil.appendEffectAfterSubmitAction(executeContext, tmActivity.getAttachment(), submits);

            List<SubmitAction> actionsList = new ArrayList<>();
            for (TmAction tmAction : submits) {
                SubmitAction submitAction = submitActionCreateService.create(executeContext, executeContext.getProjectData(),
                        taskWithBacklogData, tmAction, null);

                if (submitAction != null) {
                    // Copies the configured default flag; the first action is forced to default
                    // afterwards anyway.
                    submitAction.setDefaultAction(tmAction.isDefaultAction());

                    // Actions without their own type reuse the data state's type. When the data
                    // state has none, a non-batch type on the page's main data source is created
                    // and stored back on dataState. Later actions in this loop then share that
                    // same object. This needs actionVO.getDataSourceSet() to be non-null.
                    if (submitAction.getSubmitType() == null) {
                        //没有审批类型时
                        if (dataState.getSubmitType() != null) {
                            submitAction.setSubmitType(dataState.getSubmitType());
                        } else {
                            //没有明细数据,不需要明细类型
                            SubmitType submitType = new SubmitType();
                            submitType.setIsBatch(false);
                            submitType.setSchema(actionVO.getDataSourceSet().getMainDatasource());

                            submitAction.setSubmitType(submitType);
                            dataState.setSubmitType(submitType);
                        }
                    }

                    //设置审批动作的开始审批节点
                    setApprovalActionStartApproveActivity(submitAction, tmActivity);

                    actionsList.add(submitAction);
                }
            }

            //默认第一个为首选动作
            if (actionsList.size() > 0) {
                // Forced in addition to any configured defaults, so more than one action can end
                // up flagged.
                actionsList.get(0).setDefaultAction(true);
            }
            actionVO.setSubmitActions(actionsList);

            //校验是否代办被处理, 只要有一个代办未处理则视为未处理
            String finishedActionId = taskWithBacklogData.getBacklog().get(0).getFinishedActionId();
            // The page counts as finished only if every task has a first backlog with a non-empty
            // finishedActionId. For example, with two tasks where the second has an empty backlog,
            // finishedActionId becomes null and the page stays actionable. The id kept is the
            // current task's.
            if (!StringUtils.isEmpty(finishedActionId)) {
                for (TaskWithBacklogData withBacklogData : executeContext.getTaskWithBacklogDataList()) {
                    if (CollectionUtils.isEmpty(withBacklogData.getBacklog()) || StringUtils.isEmpty(withBacklogData.getBacklog().get(0).getFinishedActionId())) {
                        finishedActionId = null;
                        break;
                    }
                }
            }

            // This clears the submit actions that were just set on the page.
            if (!StringUtils.isEmpty(finishedActionId)) {
                //需要通知代办任务已经处理
                this.backlogFinishedByApprove(actionVO, submits, finishedActionId);
            }

        }
    }

    /**
     * 设置审批动作的开始审批节点
     * 如果是退回动作或者再次审批动作，需要设置开始审批节点
     * @param submitAction
     * @param tmActivity
     */
    private void setApprovalActionStartApproveActivity(SubmitAction submitAction, TmActivity tmActivity) {
        // 如果是退回动作或者再次审批动作，需要设置开始审批节点
        if (("WF".equals(submitAction.getCategory()) || "TaskEngine".equals(submitAction.getCategory())) && "reapprove".equals(submitAction.getServiceId().getName())) {
            // Reapprove restarts from this activity alone, as a one-element list holding its id.
            // getServiceId is read only for the WF and TaskEngine categories.
            List<String> startApproveActivity = new ArrayList<>();
            startApproveActivity.add(tmActivity.getActivityId());
            submitAction.setStartApproveActivity(startApproveActivity);
        } else if (("WF".equals(submitAction.getCategory()) || "TaskEngine".equals(submitAction.getCategory())) && "reexecute".equals(submitAction.getServiceId().getName())) {
            // Reexecute uses the activity's configured start list as is.
            submitAction.setStartApproveActivity(tmActivity.getStartApproveActivity());
        }

        // 如果有子动作，也需要设置开始审批节点
        if (!CollectionUtils.isEmpty(submitAction.getAttachActions())) {
            // Attached actions get the same treatment at every nesting depth.
            for (SubmitAction attachAction : submitAction.getAttachActions()) {
                setApprovalActionStartApproveActivity(attachAction, tmActivity);
            }
        }
    }

    /**
     * 根据实际处理的动作, 找到title
     * @param action
     * @param tmSubmitActions
     * @param finishedActionId
     */
    private void backlogFinishedByApprove(TaskPageDefine action, List<TmAction> tmSubmitActions, String finishedActionId) {
        // Marks the page finished and drops operations and submit actions, so only the finished
        // title remains to show.
        action.setFinished(true);
        action.setOperations(null);
        action.setSubmitActions(null);

        if (!CollectionUtils.isEmpty(tmSubmitActions)) {
            for (TmAction tmSubmitAction : tmSubmitActions) {
                // An action matches on either id or actionId. The first match sets the title and
                // returns, so the fallback titles below are not applied.
                if (Objects.equals(tmSubmitAction.getId(), finishedActionId) || Objects.equals(tmSubmitAction.getActionId(), finishedActionId)) {
                    // The return text is preferred; the title is used only when the return text is
                    // empty.
                    if (StringUtils.isEmpty(tmSubmitAction.getReturnText())) {
                        action.setFinishedTitle(tmSubmitAction.getTitle());
                    } else {
                        action.setFinishedTitle(tmSubmitAction.getReturnText());
                    }

                    return;
                }
            }
        }

        // Reached only when no configured action matched. Any title already on the page is kept.
        // Otherwise four built-in ids map to localized messages, and any other id leaves the title
        // unset.
        if (StringUtils.isEmpty(action.getFinishedTitle())) {
            if (Objects.equals(finishedActionId, "athena_bpm_reassign")) {
                action.setFinishedTitle(this.messageUtils.getMessage("backlog.activity.reassign"));
            } else if (Objects.equals(finishedActionId, "athena_bpm_cancel")) {
                action.setFinishedTitle(this.messageUtils.getMessage("backlog.activity.cancel"));
            } else if (Objects.equals(finishedActionId, "uibot_retrive")) {
                action.setFinishedTitle(this.messageUtils.getMessage("uibot.activity.retrieved"));
            } else if (Objects.equals(finishedActionId, "uibot_action_id_finished")) {
                action.setFinishedTitle(this.messageUtils.getMessage("uibot_action_id_finished"));
            }
        }
    }
}

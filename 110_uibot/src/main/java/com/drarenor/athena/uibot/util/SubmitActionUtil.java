/*
 * Recognises the withdraw-task action, whose action id is "uibot_task_withdraw", anywhere in a
 * tree of actions and their attached actions, for both TmAction and SubmitAction. It filters
 * SubmitAction lists down to the trees that contain it. It also copies a TmAction's condition
 * script, triggers and hidden setting onto a SubmitAction.
 */
package com.drarenor.athena.uibot.util;

import com.drarenor.athena.uibot.activity.domain.Condition;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.TmAction;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class SubmitActionUtil {

    private SubmitActionUtil() {
    }

    /**
     * 判断操作是否为撤回任务
     */
    public static boolean isTaskWithdrawAction(TmAction action) {
        if (null == action) {
            return false;
        }
        // The constant is the receiver, so a null action id simply fails the match.
        if ("uibot_task_withdraw".equals(action.getActionId())) {
            return true;
        }
        List<TmAction> attachActions = action.getAttachActions();
        // Depth-first over attached actions: a top-level action counts as a withdraw action if it
        // or any descendant carries the withdraw id.
        if (CollectionUtils.isNotEmpty(attachActions)) {
            for (TmAction attachAction : attachActions) {
                if (isTaskWithdrawAction(attachAction)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 判断操作是否为撤回任务
     */
    public static boolean isTaskWithdrawAction(SubmitAction action) {
        if (null == action) {
            return false;
        }
        if ("uibot_task_withdraw".equals(action.getActionId())) {
            return true;
        }
        List<SubmitAction> attachActions = action.getAttachActions();
        if (CollectionUtils.isNotEmpty(attachActions)) {
            for (SubmitAction attachAction : attachActions) {
                if (isTaskWithdrawAction(attachAction)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 过滤中，只保留撤回任务操作
     */
    public static List<SubmitAction> onlyKeepWithdrawAction(List<SubmitAction> submitActions) {
        if (CollectionUtils.isEmpty(submitActions)) {
            return new ArrayList<>();
        }
        // Keeps whole top-level actions whose tree contains a withdraw action, not just the
        // matching attachments, and the result is a new list.
        return submitActions.stream()
                .filter(submitAction -> isTaskWithdrawAction(submitAction))
                .collect(Collectors.toList());
    }

    public static void setCondition(TmAction tmAction, SubmitAction submitAction) {
        if (StringUtils.isNotEmpty(tmAction.getCondition())) {
            Condition condition = new Condition();
            submitAction.setCondition(condition);
            condition.setScript(tmAction.getCondition());
            condition.setTrigger(Lists.newArrayList("init"));//默认都是初始化时
            List<String> trigger = tmAction.getTrigger();
            if (CollectionUtils.isNotEmpty(trigger)) {
                // Blank entries are removed from the TmAction's own list in place, e.g. ["",
                // "change"] becomes ["change"]. A list of only blanks ends empty, so the default
                // ["init"] stays.
                trigger.removeIf(StringUtils::isBlank);
            }
            if (CollectionUtils.isNotEmpty(trigger)) {//trigger为空时，保持默认的初始化时
                condition.setTrigger(trigger);
            }
        }
        // Runs whether or not a condition script exists.
        submitAction.setHidden(UiBotUtils.convert(tmAction.getHidden()));
    }
}

/*
 * Classifies a submit action by searching the action and all its attached actions for a known
 * actionId. Each is* method is a yes/no form of a lookup, and each parse* method returns the
 * action that matched.
 */
package com.drarenor.athena.atmc.util;

import com.drarenor.athena.atmc.constant.AtmcConstants;
import com.drarenor.athena.atmc.http.domain.action.SubmitAction;
import org.apache.commons.collections4.CollectionUtils;

/**
 * SubmitActionUtil
 */
public class SubmitActionUtil {

    private SubmitActionUtil() {
    }

    /**
     * True when the action, or any action attached under it, is a task withdraw.
     */
    public static boolean isTaskWithdrawAction(SubmitAction action) {
        return null != parseTaskWithdrawAction(action);
    }

    public static boolean isTaskCrossBkWithdrawAction(SubmitAction action) {
        return null != parseTaskCrossBkWithdrawAction(action);
    }

    public static boolean isTaskReturnAction(SubmitAction action) {
        return null != parseTaskReturnAction(action);
    }

    public static boolean isRetrieveAction(SubmitAction action) {
        return null != findAction(action, AtmcConstants.UIBOT_RETRIEVE);
    }

    /**
     * Returns the matching action, which may be nested, or null.
     */
    public static SubmitAction parseTaskWithdrawAction(SubmitAction action) {
        return findAction(action, AtmcConstants.UIBOT_TASK_WITHDRAW);
    }

    public static SubmitAction parseTaskCrossBkWithdrawAction(SubmitAction action) {
        return findAction(action, AtmcConstants.UIBOT_TASK_WITHDRAW_CROSS_BK);
    }

    public static SubmitAction parseTaskReturnAction(SubmitAction action) {
        return findAction(action, AtmcConstants.TASK_RETURN);
    }

    /**
     * The action itself or, at any depth, one of its attached actions with the given actionId.
     */
    private static SubmitAction findAction(SubmitAction action, String actionId) {
        // A null action or a null child matches nothing.
        if (null == action) {
            return null;
        }
        // The constant is the receiver, so an action with a null actionId is just a mismatch.
        if (actionId.equals(action.getActionId())) {
            return action;
        }
        // The search is depth first in list order, and the first match wins. A withdraw nested
        // inside the first attached action is returned before one that sits directly in the
        // second.
        if (CollectionUtils.isNotEmpty(action.getAttachActions())) {
            for (SubmitAction attachAction : action.getAttachActions()) {
                SubmitAction found = findAction(attachAction, actionId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

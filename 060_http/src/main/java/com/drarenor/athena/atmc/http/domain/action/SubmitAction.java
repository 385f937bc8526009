/*
 * Submit action that may carry attached actions, each itself a SubmitAction, so the actions form a
 * tree. The three checks walk that tree depth-first, test categories inherited from Action, and
 * return true as soon as any node matches. For example, a PTM action with one attached WF action
 * reports true for isTaskEngin, isContainsPTM and needCloseTask.
 */
package com.drarenor.athena.atmc.http.domain.action;

import com.drarenor.athena.atmc.application.dto.response.action.SubmitExecuteContext;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import com.drarenor.athena.atmc.reassign.model.ReassignCategory;
import lombok.Data;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.EqualsAndHashCode;
import org.apache.commons.collections4.CollectionUtils;
import java.util.Objects;


import java.util.List;
import java.util.Map;

/**
 * SubmitAction
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SubmitAction extends Action {
    private SubmitExecuteContext executeContext;
    private String id;
    private List<SubmitAction> attachActions;
    private Map<String, Object> extendParas;
    private SubmitType submitType;
    private Map checkCompleteAction;
    private Boolean needBlock;
    private boolean enableCombinedPost;

    /**
     * Hidden from JSON so the check is not serialized as a property. Matches the category WF,
     * TaskEngine or workflow on this action or on any attached action.
     */
    @JsonIgnore
    public boolean isTaskEngin() {
        if (CollectionUtils.isNotEmpty(attachActions)) {
            for (SubmitAction attachAction : attachActions) {
                if (attachAction.isTaskEngin()) {
                    return true;
                }
            }
        }
        return Objects.equals("WF", getCategory()) || Objects.equals("TaskEngine", getCategory())
                || Objects.equals("workflow", getCategory());
    }

    @JsonIgnore
    public boolean isContainsPTM() {
        if (CollectionUtils.isNotEmpty(attachActions)) {
            for (SubmitAction attachAction : attachActions) {
                if (attachAction.isContainsPTM()) {
                    return true;
                }
            }
        }
        return Objects.equals("PTM", getCategory());
    }

    /**
     * True for task-engine trees, for the ATMC_API_EXECUTE_ERROR or MANUAL_TASK category, for a
     * UIBOT action whose actionId is uibot_retrive, or when any attached action needs closing.
     */
    public boolean needCloseTask() {
        if (isTaskEngin() || Objects.equals("ATMC_API_EXECUTE_ERROR", getCategory())
                || Objects.equals("MANUAL_TASK", getCategory())) {
            return true;
        }
        if (Objects.equals("UIBOT", getCategory()) && Objects.equals("uibot_retrive", getActionId())) {
            return true;
        }
        if (CollectionUtils.isNotEmpty(attachActions)) {
            for (SubmitAction attachAction : attachActions) {
                if (attachAction.needCloseTask()) {
                    return true;
                }
            }
        }
        return false;
    }
}

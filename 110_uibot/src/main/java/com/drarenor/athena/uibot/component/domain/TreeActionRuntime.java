/*
 * Runtime action settings for a tree: an editable flag and submit actions for saving, updating,
 * deleting and moving.
 */
package com.drarenor.athena.uibot.component.domain;

import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TreeActionRuntime {
    private Boolean editable;
    private SubmitAction saveAction;
    private SubmitAction updateAction;
    private SubmitAction deleteAction;
    private SubmitAction moveAction;
}

/*
 * Container component holding a state code, its submit actions, the original form layout, and a
 * finished flag with a matching title.
 */
package com.drarenor.athena.uibot.component.domain;

import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.domain.DynamicForm;
import lombok.Data;

import java.util.List;

@Data
public class CustomizeContainerComponent extends AbstractComponent {

    private String stateCode;

    private List<SubmitAction> actions;

    private DynamicForm originalLayout;

    private Boolean finished;

    private String finishedTitle;

}

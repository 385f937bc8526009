/*
 * Lombok data holder for a container component with a state code, submit actions, an embedded
 * DynamicForm layout and completion status.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import com.drarenor.athena.athena_deployer_service.domain.dsl.SubmitAction;

import java.util.List;

import lombok.Data;

@Data
public class CustomizeContainerComponent extends AbstractComponent {
    private String stateCode;
    private List<SubmitAction> actions;
    private DynamicForm originalLayout;
    private Boolean finished;
    private String finishedTitle;
}

/*
 * A manual task component that holds a raw, untyped original layout list and the submit actions
 * offered for the task.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import com.drarenor.athena.athena_deployer_service.domain.dsl.SubmitAction;

import java.util.List;

import lombok.Data;

@Data
public class ManualTaskComponent extends AbstractComponent {

    private List originalLayout;
    private List<SubmitAction> actions;


}

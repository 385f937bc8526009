/*
 * Extends action interaction info with submit options, including a nested action for checking
 * completion; equality and toString cover only the four fields declared here.
 */
package com.drarenor.athena.knowledgegraph.task.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = false)
public class SubmitActionInteractionInfoDTO extends ActionInteractionInfoDTO {

    /**
     * Primitive boolean, so it is false until set.
     */
    private boolean dispatchBPM;

    private ActionInteractionInfoDTO checkCompleteAction;

    private Object returnText;

    private String actionScript;

}

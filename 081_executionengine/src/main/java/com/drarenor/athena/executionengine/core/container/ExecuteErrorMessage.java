package com.drarenor.athena.executionengine.core.container;

import com.drarenor.athena.executionengine.enumtype.ActionTypeEnum;

import lombok.Data;

/**
 * The error an action left in the context, thrown to the caller when the run fails.
 */
@Data
public class ExecuteErrorMessage {
    private String errorCode;
    private String errorMsg;
    /**
     * Kind of action whose failure set this message.
     */
    private ActionTypeEnum actionTypeEnum;
}

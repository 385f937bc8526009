/*
 * Action handler contract over an input type T: build a definition DTO, build an execution DTO,
 * and return the handler's fixed label string.
 */
package com.drarenor.athena.kmservice.action.metadata;

import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionExecutionDTO;

public interface ActionHandler<T> {
    public ActionDefinitionDTO processMetadata(T actionMatched) throws Exception;
    public ActionExecutionDTO processExecution(T actionMatched) throws Exception;
    public String getActionLabel();
}

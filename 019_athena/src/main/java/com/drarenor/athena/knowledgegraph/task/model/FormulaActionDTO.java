/*
 * Describes one action by ID, untyped title, sequence number, interaction parameters and
 * operations, with Lombok-generated accessors.
 */
package com.drarenor.athena.knowledgegraph.task.model;

import lombok.Data;

import java.util.List;

@Data
public class FormulaActionDTO {
    private String actionId;
    private Object title;
    private int sequence;
    private List<ActionInteractionParamDTO> actionParams;
    private List<ActivityOperationDTO> operations;

}

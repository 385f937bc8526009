/*
 * Pairs an untyped task object, which callers must cast, with a data-group-action flag and related
 * monitor rule strings.
 */
package com.drarenor.athena.knowledgegraph.dto;

import java.util.List;

import lombok.Data;

@Data
public class TaskDTO {

    private Object task;

    private boolean hasDataGroupAction;

    private List<String> relatedMonitorRules;
}

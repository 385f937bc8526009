/*
 * Pairs the name of a due-date field with a TmActionDTO; Lombok adds accessors.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;

@Data
public class DueDateRuleDTO {
    private String dueDateField;
    private TmActionDTO getDateAction;
}

/*
 * Links an action id to its recast list of query steps.
 */
package com.drarenor.athena.agiledataquery.domain.secondCalculate;

import lombok.Data;

import java.util.List;

@Data
public class ActionRecast {
    private String actionId;
    private List<QueryStepDTO> recast;
}

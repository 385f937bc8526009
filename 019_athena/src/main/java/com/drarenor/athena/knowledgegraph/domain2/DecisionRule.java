/*
 * Links a tenant id to a decision rule id, both plain strings.
 */
package com.drarenor.athena.knowledgegraph.domain2;

import lombok.Data;

@Data
public class DecisionRule {

    private String tenantId;

    private String ruleId;
}

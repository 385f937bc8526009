/*
 * Data holder that ties a statement code and a tenant id to a list of dynamic conditions.
 */
package com.drarenor.athena.kg.statement;

import java.util.List;

import lombok.Data;

@Data
public class StatementFormAdapter {
	private String statementCode;
	private String tenantId;
	private List<StatementDynamicCondition> dynamicConditions;
}

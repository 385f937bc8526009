/*
 * Has the same shape as the tenant-scoped adapter but without a tenant id, and Spring Data MongoDB
 * stores it in the StatementFormAdapter collection.
 */
package com.drarenor.athena.kg.statement;

import java.util.List;

import org.springframework.data.mongodb.core.mapping.Document;

import lombok.Data;

@Document(collection= "StatementFormAdapter")
@Data
public class StatementFormAdapterSystem {
	private String statementCode;
	private List<StatementDynamicCondition> dynamicConditions;
}

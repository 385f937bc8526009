/*
 * Graph entity for a formula expression string and its name, linked to its Variable nodes through
 * VARIABLES relationships.
 */
package com.drarenor.athena.knowledgegraph.domain2.mechanism;

import com.drarenor.athena.kg.action.AbstractionEntity;
import com.drarenor.athena.kg.action.Variable;

import java.util.List;

import lombok.Data;
import org.neo4j.ogm.annotation.Relationship;

/**
 * The equals and hashCode that Lombok generates here compare only these three fields, not the
 * inherited AbstractionEntity ones.
 */
@Data
public class MechanismFormula2 extends AbstractionEntity {

	/**
	 * 公式表达式
	 */
	private String formula;

	/**
	 * 公式代码
	 */
	private String formulaName;

	/**
	 * 公式变量列表
	 */
	@Relationship(type = "VARIABLES")
	private List<Variable> formulaVariables;
}

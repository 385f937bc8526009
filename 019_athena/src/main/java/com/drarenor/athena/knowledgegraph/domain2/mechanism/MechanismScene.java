/*
 * Graph entity for a scene: a category, an untyped trigger condition, one MechanismFormula2,
 * MechanismSuggest nodes linked through SUGGESTS relationships, and a list of key strings.
 */
package com.drarenor.athena.knowledgegraph.domain2.mechanism;

import com.drarenor.athena.kg.action.AbstractionEntity;

import java.util.List;

import lombok.Data;
import org.neo4j.ogm.annotation.Relationship;

@Data
public class MechanismScene extends AbstractionEntity {

	/**
	 *  场景分类
	 */
	private String category;

	/**
	 *  触发条件
	 */
	private Object condition;

	/**
	 *  计算公式
	 */
	private MechanismFormula2 formula;

	/**
	 *  建议操作列表
	 */
	@Relationship(type = "SUGGESTS")
	private List<MechanismSuggest> suggests;

	/**
	 *  规则唯一标识
	 */
	private List<String> keys;

}

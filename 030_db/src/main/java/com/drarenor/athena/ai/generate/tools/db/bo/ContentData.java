/*
 * Plain Lombok data holder for expression, condition, validator and translation values; the
 * all-args constructor takes all ten fields in declaration order.
 */
package com.drarenor.athena.ai.generate.tools.db.bo;

import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ContentData {
	private String groupCode;
	/**
	 * Held as a Set, so duplicate items collapse.
	 */
	private Set<String> dependencyItems;
	private String expression;
	private String condition;
	private List<String> points;
	private TranslateData translate;
	private String category;
	private String validatorType;
	private String parameter;
	private String errorMessage;
}

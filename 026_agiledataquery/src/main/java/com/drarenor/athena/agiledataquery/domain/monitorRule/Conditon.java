/*
 * One comparison condition: left and right operand strings with their value types, a path for the
 * left value, and the operator held as a plain string.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule;

import lombok.Data;

@Data
public class Conditon {

	private String type;
	private String left;
	private String leftValueType;
	private String leftValuePath;
	private String right;
	private String rightValueType;
	private String op;
}

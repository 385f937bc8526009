/*
 * Declares three constants, SINGLE, AND_GROUP and OR_GROUP, with ordinals 0, 1 and 2.
 */
package com.drarenor.athena.kg.monitorRule;

public enum DynamicConditionTypeEnum {
	SINGLE, AND_GROUP, OR_GROUP,
}

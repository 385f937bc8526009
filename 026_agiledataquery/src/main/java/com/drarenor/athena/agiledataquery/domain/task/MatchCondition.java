/*
 * Lombok data holder pairing a type with a match expression, plus a required flag and a score.
 */
package com.drarenor.athena.agiledataquery.domain.task;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class MatchCondition {

	private String type;

	private String matchExpression;

	/**
	 * Builder.Default keeps false and 1 when the builder leaves these fields unset.
	 */
	@Builder.Default
	private Boolean required = false;

	@Builder.Default
	private Integer score= 1 ;

}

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

	private Boolean required = false;

	private Integer score= 1 ;

}

/*
 * Bean of two nullable integers; Lombok's @Data supplies accessors, equality and toString.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import lombok.Data;

@Data
public class Precision {
	private Integer length;
	private Integer place;
}

/*
 * Plain Lombok bean with accessors and only a no-arg constructor, carrying no MongoDB mapping;
 * executeTime is held as a String.
 */
package com.drarenor.athena.agiledataquery.synonym.domain;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ExecuteRecord {
	private Long id;
	private String productName;
	private String tenantId;
	private String entityType;
	private String systemEnv;
	private String executeType;
	private String executeTime;
	private Boolean executeResult;
	private Long size;
}

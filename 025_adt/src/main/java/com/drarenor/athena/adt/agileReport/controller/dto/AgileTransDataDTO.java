/*
 * Pairs a snapshot id with a trans id as plain strings; nothing here requires either to be set.
 */
package com.drarenor.athena.adt.agileReport.controller.dto;

import lombok.Data;

/**
 * 打包的数据
 *
 */
@Data
public class AgileTransDataDTO {

	private String snapshotId;
	
	private String transId;
}

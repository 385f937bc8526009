/*
 * Lombok-generated data holder for one auto-data record: message id, file name and status, then
 * PDF and Word URLs with their create and expire dates as plain strings.
 */
package com.drarenor.athena.adt.domain.dto.autoData;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * Apc-Data AutoData Information
 */
@Data
public class AgileDataAutoDataDTO {
	//CUSTOM PARAM
	private Long messageId;
	private String fileName;
	private String status;
	//SHOW PARAM
	private String pdfUrl;
	private String pdfCreateDate;
	private String pdfExpireDate;
	private String wordUrl;
	private String wordCreateDate;
	private String wordExpireDate;
	private String limitDay;
	private String showDmcId;
	private String autoDataAnalyzeText;
	/**
	 * Each row is a string-keyed map, so no fixed field set is enforced here.
	 */
	private List<Map<String, Object>> autoDataAnalyzeList;
}

/*
 * Carries an upload's success flag, reply message and analysis result; Lombok @Data generates the
 * accessors.
 */
package com.drarenor.athena.adt.agileReport.controller.dto;

import com.drarenor.athena.adt.domain.dto.echo.AgileDataFileDTO;
import lombok.Data;

@Data
public class AgileDataPPTRes {

	/**up成功*/
	private Boolean result;
	
	/**up回复的消息*/
	private String replay;
	
	private AgileDataFileDTO analyzeResult;

}

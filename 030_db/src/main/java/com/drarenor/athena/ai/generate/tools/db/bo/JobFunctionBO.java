/*
 * Lombok data holder linking a job id to a function id, plus two code strings.
 */
package com.drarenor.athena.ai.generate.tools.db.bo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class JobFunctionBO {
	private String code;
	private String childCode;
	private Long jobId;
	private Long funcId;
}

/*
 * Paged job list request; by default paging is on, at page 1 with 20 rows.
 */
package com.drarenor.athena.http.distribution;

import lombok.Data;

@Data
public class GetFxJobListReqDto {
	private Boolean pageable = true;
	private Integer pageSize = 20;
	private Integer pageNumber = 1;
	private String glikesel;
	private String gcomConds = "";
}

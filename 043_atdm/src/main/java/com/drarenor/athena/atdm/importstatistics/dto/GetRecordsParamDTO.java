/*
 * Filter for record queries: how many to fetch, a start and end time as strings, and a file type.
 */
package com.drarenor.athena.atdm.importstatistics.dto;

import lombok.Data;

@Data
public class GetRecordsParamDTO {

    private Integer getRecordsNum;

    private String startTime;

    private String endTime;

    private String fileType;
}

/*
 * Result holding a query flag, an oversize flag and summarized data text.
 */
package com.drarenor.athena.adt.agileReport.controller.dto;

import lombok.Data;

@Data
public class AgileDataAutoDataRes {
    private Boolean queryResult;
    private Boolean exceedSummarizeSize;
    private String summarizeData;
}

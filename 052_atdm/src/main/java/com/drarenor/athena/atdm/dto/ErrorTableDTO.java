/*
 * Holds an error table as raw header and row maps, plus per-status counts for one action.
 */
package com.drarenor.athena.atdm.dto;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class ErrorTableDTO {
    private List<Map> data;
    private List<Map> headers;
    private String actionId;
    /**
     * Counts are boxed Integers, so each may be null when unset.
     */
    private Integer succeededNum;
    private Integer processingNum;
    private Integer failedNum;
    private Integer errorNum;
    private Integer republished;
}

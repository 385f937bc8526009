/*
 * Request data giving one backlog id, a list of string keys and per-work-item parameters.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

@Data
public class PtmCheckSupportWithdrawReqDTO {
    private Long backlogId;
    private List<String> uniKeys;
    private List<CheckSupportParamReqDTO> parameter;

    /**
     * The nested class pairs a work item id with rows of key-value data; Lombok gives it both
     * constructors but no builder.
     */
    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    public static class CheckSupportParamReqDTO{
        private Long workItemId;
        private List<Map<String,Object>> data;
    }
}

/*
 * Lombok data holder carrying a work item id and a performer's id and name.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * ptm创建待办应用请求
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PtmAssistBacklogRequestDTO {
    /**
     * Boxed; null when unset.
     */
    private Long workItemId;
    private String performerId;
    private String performerName;
}

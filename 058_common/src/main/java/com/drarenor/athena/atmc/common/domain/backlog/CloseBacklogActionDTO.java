/*
 * Builder-capable data holder naming a backlog action to close, along with its process sub-state
 * and data source.
 */
package com.drarenor.athena.atmc.common.domain.backlog;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class CloseBacklogActionDTO {
    /**
     * Numeric id, kept apart from the string actionId below.
     */
    private Long id;
    /**
     * 需求单id
     */
    private String actionId;
    /**
     *  流程状态
     */
    private Integer subState;

    /**
     * 数据来源
     */
    private String dataFrom;
}

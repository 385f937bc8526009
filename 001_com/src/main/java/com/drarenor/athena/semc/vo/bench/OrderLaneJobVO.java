/*
 * Carries the old workbench and lane of a move and the new workbench with its list of lane ids;
 * only the new side is constrained.
 */
package com.drarenor.athena.semc.vo.bench;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class OrderLaneJobVO implements Serializable {

    /**
     * The old bench id and old lane id may be null.
     */
    private Long oldBenchId;

    /**
     * 泳道ID
     */
    private Long oldSystemId;

    /**
     * 关联工作台ID
     */
    @NotNull(message = "nowBenchId cannot be empty")
    private Long nowBenchId;

    /**
     * 泳道ID
     */
    @NotEmpty(message = "benchLaneList cannot be empty")
    private List<Long> nowSystemIdList;

}

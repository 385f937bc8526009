package com.drarenor.athena.knowledgegraph.domain.decisionmodel;

import lombok.Data;

import java.util.List;

/**
 * 该决策模型前提条件
 */
@Data
public class Precondition {
    /**
     * 与关系 每个元素都必须满足
     */
    private List<Restrict> and;

    /**
     * 或关系 任一元素必须满足
     */
    private List<Restrict> or;


}

/*
 * Describes one matching condition by type and expression, with a required flag and score.
 */
package com.drarenor.athena.knowledgegraph.domain.task;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The no-args constructor keeps the false and 1 defaults, but builder-made objects leave required
 * and score null unless set.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class MatchCondition {

    /**
     * LABEL
     * ACTTIVITY_TYPE
     * FORMULA
     */
    private String type;

    /**
     * 条件里面具体
     * match 匹配数据
     */
    private String matchExpression;

    /**
     * 必选条件
     * true 不能为空
     * 当required为true时，匹配分数计算score的值
     */
    private Boolean required = false;

    /**
     * 分数大小
     */
    private Integer score = 1;
}

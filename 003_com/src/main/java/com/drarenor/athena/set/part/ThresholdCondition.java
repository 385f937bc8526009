package com.drarenor.athena.set.part;

import lombok.Data;

import java.util.List;

/**
 * 阈值条件：type 为条件之间的连接方式（and / or），conditions 为逐项的字段比较
 */
@Data
public class ThresholdCondition {

    /**
     * Only "or", in any letter case, joins with OR. Every other value, null included, is treated
     * as AND.
     */
    private String type;

    private List<Condition> conditions;

    @Data
    public static class Condition {

        private String field;

        /**
         * eq, neq, gt, gte, lt, lte
         */
        private String opType;

        private Object value;
    }
}

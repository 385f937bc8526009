/*
 * Extends the inherited search-field mapping with a numeric min/max range and comparison-operator
 * choices; SearchConditionGroup holds lists of these under one logic value.
 */
package com.drarenor.athena.uibot.activity.domain;

import com.drarenor.athena.uibot.domain.ActionSearchInfoMapping;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Equality and hashCode compare only these three fields, because callSuper is false.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class SearchCondition extends ActionSearchInfoMapping{

    /**
     * 最小值
     */
    private BigDecimal minValue;

    /**
     * 最大值
     */
    private BigDecimal maxValue;

    /**
     * 比较符实际值
     */
    private List<Map<String, Object>> searchFormulaTypes;


}

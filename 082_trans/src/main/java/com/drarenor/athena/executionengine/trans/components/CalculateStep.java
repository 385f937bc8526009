/*
 * Turns a configured precision text and rounding type into a BigDecimal scale and RoundingMode,
 * and getResultValue applies both.
 */
package com.drarenor.athena.executionengine.trans.components;

import com.drarenor.athena.executionengine.trans.core.constant.TransConstant;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang3.StringUtils;

/**
 * Precision and rounding helpers of calculations.
 */
public class CalculateStep {

    /**
     * Scale of a result; a blank or non-numeric precision means 2.
     */
    public static Integer getPrecision(String precision) {
        // Only plain digits pass, so null, "", "-1" and "2.5" all fall back to 2; a digit string
        // beyond int range makes Integer.valueOf throw.
        return StringUtils.isNumeric(precision) ? Integer.valueOf(precision) : 2;
    }

    public static RoundingMode getRoundingMode(String precisionType) {
        // UP and DOWN work on the magnitude, so -1.231 at scale 2 becomes -1.24 with UP and -1.23
        // with DOWN; any other type, null included, gives HALF_UP.
        if (TransConstant.CEIL.equalsIgnoreCase(precisionType) || TransConstant.ROUND_UP.equalsIgnoreCase(precisionType)) {
            return RoundingMode.UP;
        }
        if (TransConstant.FLOOR.equalsIgnoreCase(precisionType) || TransConstant.ROUND_DOWN.equalsIgnoreCase(precisionType)) {
            return RoundingMode.DOWN;
        }
        return RoundingMode.HALF_UP;
    }

    public static BigDecimal getResultValue(String precision, BigDecimal value, RoundingMode roundingMode) {
        // For precision "2", 3.14159 and HALF_UP the result is 3.14; value must not be null.
        return value.setScale(getPrecision(precision), roundingMode);
    }
}

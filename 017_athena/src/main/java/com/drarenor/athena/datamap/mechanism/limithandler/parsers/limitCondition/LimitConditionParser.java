package com.drarenor.athena.datamap.mechanism.limithandler.parsers.limitCondition;

import com.drarenor.athena.mechanism.dto.MechanismApiInfoDTO;

/**
 * Evaluates limit conditions and returns whether the condition is satisfied.
 */
public interface LimitConditionParser {

    boolean accept(String conditionType);

    /**
     * Returns a boxed Boolean, so a caller that unboxes it directly will throw if an
     * implementation returns null.
     */
    Boolean parse(MechanismApiInfoDTO apiInfo);
}

/*
 * Declares a lookup of threshold configuration by token, tenant identifier and application code.
 */
package com.drarenor.athena.adt.domain.tdd;

import com.drarenor.athena.adt.domain.dto.tdd.TddThresholdConfig;

public interface TddService {
    TddThresholdConfig getTddThresholdConfigByParam(String token,String tid,String appCode);
}

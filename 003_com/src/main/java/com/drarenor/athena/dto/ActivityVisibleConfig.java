/*
 * Holds one DynamicCondition tree under a field named acitvityVisibleCondition.
 */
package com.drarenor.athena.dto;

import com.drarenor.athena.domain.monitorRule.DynamicCondition;
import lombok.Data;

@Data
public class ActivityVisibleConfig {

    private DynamicCondition acitvityVisibleCondition;
}

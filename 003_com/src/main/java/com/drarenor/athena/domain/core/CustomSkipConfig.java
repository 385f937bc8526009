/*
 * A mutable @Data holder for a list of custom group skip conditions, null until set.
 */
package com.drarenor.athena.domain.core;

import com.drarenor.athena.domain.customBizTask.CustGroupSkipCondition;
import lombok.Data;

import java.util.List;

@Data
public class CustomSkipConfig {
    private List<CustGroupSkipCondition> customSKipConditions;
}

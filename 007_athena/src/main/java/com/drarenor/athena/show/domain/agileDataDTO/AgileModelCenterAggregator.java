/*
 * Lombok data pair of a boxed aggregator flag, which may be null, and a function name.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import lombok.Data;

@Data
public class AgileModelCenterAggregator {
    private Boolean aggregator;
    private String  function;
}

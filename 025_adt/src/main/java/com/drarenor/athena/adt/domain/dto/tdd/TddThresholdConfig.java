/*
 * Holds a single threshold as a boxed Integer, which is null when absent.
 */
package com.drarenor.athena.adt.domain.dto.tdd;

import lombok.Data;

@Data
public class TddThresholdConfig {

    private Integer threshold;
}

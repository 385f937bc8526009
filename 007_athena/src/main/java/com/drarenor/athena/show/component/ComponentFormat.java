/*
 * Display format for a value: decimal and percent settings, business type, rounding rule and unit.
 */
package com.drarenor.athena.show.component;

import lombok.Data;

@Data
public class ComponentFormat {
    private Integer decimal;
    private String percent;
    private String businessType;
    private ComponentDecimalRule decimalRule;
    private ComponentUnit unit;
}

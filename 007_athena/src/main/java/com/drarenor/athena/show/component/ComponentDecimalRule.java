/*
 * Rounding settings as a component: round mode, transABS flag and round value.
 */
package com.drarenor.athena.show.component;

import lombok.Data;

@Data
public class ComponentDecimalRule extends CommonComponent {
    private String roundMode;
    private Boolean transABS;
    private Integer roundValue;
}

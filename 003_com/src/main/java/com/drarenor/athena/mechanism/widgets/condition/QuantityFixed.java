/*
 * Fixed value spec: a single value or a from/to pair of details.
 */
package com.drarenor.athena.mechanism.widgets.condition;

import lombok.Data;

@Data
public class QuantityFixed {

    private QuantityVarDetail from;

    private QuantityVarDetail to;

    private QuantityVarDetail value;
}

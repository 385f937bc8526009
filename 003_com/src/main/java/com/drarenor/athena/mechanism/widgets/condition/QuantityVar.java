/*
 * Has the same three detail slots as QuantityFixed, declared in a different order.
 */
package com.drarenor.athena.mechanism.widgets.condition;

import lombok.Data;

@Data
public class QuantityVar {

    private QuantityVarDetail to;

    private QuantityVarDetail from;

    private QuantityVarDetail value;
}

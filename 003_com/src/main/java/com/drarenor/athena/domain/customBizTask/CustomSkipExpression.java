/*
 * Wraps one untyped var value whose JSON shape is not fixed here.
 */
package com.drarenor.athena.domain.customBizTask;

import lombok.Data;

@Data
public class CustomSkipExpression {

    private Object var;
}

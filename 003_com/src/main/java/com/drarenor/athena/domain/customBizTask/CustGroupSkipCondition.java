/*
 * List of skip expressions with untyped key and customSkip values.
 */
package com.drarenor.athena.domain.customBizTask;

import java.util.List;
import lombok.Data;

@Data
public class CustGroupSkipCondition {

    private List<CustomSkipExpression> expressions;

    private Object key;

    private Object customSkip;
}

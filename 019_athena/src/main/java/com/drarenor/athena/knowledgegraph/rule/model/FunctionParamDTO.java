/*
 * A function parameter built from a type and a string value. Both go straight to the
 * FuncParamConfigDO constructor, and nothing is added.
 */
package com.drarenor.athena.knowledgegraph.rule.model;

import com.drarenor.athena.domain.monitorRule.product.FuncParamConfigDO;
import com.drarenor.athena.kg.monitorRule.product.FunctionParamTypeEnum;

public class FunctionParamDTO extends FuncParamConfigDO {

    public FunctionParamDTO(FunctionParamTypeEnum type, String value) {
       super(type, value);
    }
}

/*
 * Describes a formula used as an action parameter: a function name and a list of parameter
 * configs. The setter keeps the list reference it is given, and the getter returns that same list.
 */
package com.drarenor.athena.kg.monitorRule.product;

import com.drarenor.athena.domain.monitorRule.product.FuncParamConfigDO;
import java.util.List;

public class ActionParamFormulaConfigDO {
    private String funcName;
    /**
     * Null until setFunctionParams is called, since no constructor or initializer sets it.
     */
    private List<FuncParamConfigDO> functionParams;

    public List<FuncParamConfigDO> getFunctionParams() {
        return functionParams;
    }

    public void setFunctionParams(List<FuncParamConfigDO> functionParams) {
        this.functionParams = functionParams;
    }
    public String getFuncName() {
        return funcName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }
}

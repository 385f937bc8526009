/*
 * Holds a function name and its parameter configs using hand-written getters and setters rather
 * than Lombok, so it has no generated equals, hashCode or toString. setFunctionParams keeps the
 * caller's list reference itself, so later changes to that list show through the getter.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule.product;

import java.util.List;

/**
 * 行动项参数的类型为方法时，需要配置方法名称和方法的参数配置
 */
public class ActionParamFormulaConfigDO {
    /**
     * 公式名称
     */
    private String funcName;

    /**
     * 公式参数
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

/*
 * A function parameter that passes its type and value to FuncParamConfigDO.
 */
package com.drarenor.athena.datamap.povo.monitorrule;

public class FunctionParamDTO extends FuncParamConfigDO {

    public FunctionParamDTO(FunctionParamTypeEnum type, String value) {
        super(type, value);
    }
}

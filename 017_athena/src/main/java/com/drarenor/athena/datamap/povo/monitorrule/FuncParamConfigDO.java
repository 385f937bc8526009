/*
 * Lombok holder for one function parameter: its parameter type and its value as text, with
 * no-argument and all-argument constructors.
 */
package com.drarenor.athena.datamap.povo.monitorrule;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class FuncParamConfigDO {

    private FunctionParamTypeEnum type;

    private String value;
}

/*
 * Function parameter made of a FunctionParamTypeEnum type and a string value; Lombok generates a
 * no-argument constructor and one taking (type, value) in field declaration order.
 */
package com.drarenor.athena.domain.monitorRule.product;

import com.drarenor.athena.kg.monitorRule.product.FunctionParamTypeEnum;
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

/*
 * Holds a list of condition values and the data field that the condition value is taken from;
 * Lombok @Data generates the accessors.
 */
package com.drarenor.athena.domain.definition.actions;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

@Data
public class SwitchBox {

    @ApiModelProperty("条件值列表")
    private List<CaseValue> caseWhen;

    @ApiModelProperty("条件取值区")
    private DataField pulling;


}

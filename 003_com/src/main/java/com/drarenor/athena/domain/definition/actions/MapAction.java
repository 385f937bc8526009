/*
 * Holds one action mapping: an action id, the fields mapped into its parameters and out of its
 * response, and an event return string. Lombok @Data generates the accessors, equals, hashCode and
 * toString.
 */
package com.drarenor.athena.domain.definition.actions;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

@Data
public class MapAction {

    @ApiModelProperty("动作id")
    private String actionId;

    @ApiModelProperty("动作参数")
    private List<MapField> params;

    @ApiModelProperty("动作返回")
    private List<MapField> respSets;

    @ApiModelProperty("事件返回")
    private String eocMap;



}

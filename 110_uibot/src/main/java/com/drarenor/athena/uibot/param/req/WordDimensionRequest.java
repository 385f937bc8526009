/*
 * Request body that carries only a list of words.
 */
package com.drarenor.athena.uibot.param.req;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ApiModel("词条维度请求参数")
public class WordDimensionRequest implements Serializable {

    private static final long serialVersionUID = -2469703367006438455L;

    /**
     * When validated, null or an empty list fails, but an empty string inside the list still
     * passes.
     */
    @NotEmpty
    @ApiModelProperty("词条")
    private List<String> words;
}

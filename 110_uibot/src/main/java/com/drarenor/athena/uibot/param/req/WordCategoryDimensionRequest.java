/*
 * One word's entry in a batch save, linking a word code to the category codes it belongs to. Only
 * the code carries a constraint.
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
@ApiModel("词条场景维度关系请求参数")
public class WordCategoryDimensionRequest implements Serializable {

    private static final long serialVersionUID = 3012497576584545633L;

    @NotEmpty
    @ApiModelProperty("词条编码")
    private String wordCode;

    @ApiModelProperty("词条名称")
    private String wordName;

    /**
     * This is a boxed Long, so it stays null when the caller omits it.
     */
    @ApiModelProperty("状态")
    private Long status;

    @ApiModelProperty("场景维度code集合")
    private List<String> categoryCodes;
}

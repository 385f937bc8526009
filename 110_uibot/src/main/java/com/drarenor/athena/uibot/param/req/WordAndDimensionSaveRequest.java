/*
 * Request body for saving word-to-category relations in one batch, with accessors, a builder and
 * both constructors generated by Lombok.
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
@ApiModel("词条维度保存请求参数")
public class WordAndDimensionSaveRequest implements Serializable {

    private static final long serialVersionUID = -3461479581183993002L;

    @NotEmpty
    @ApiModelProperty("词条和场景关系集合")
    private List<WordCategoryDimensionRequest> wordCategories;
}

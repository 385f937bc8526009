/*
 * Request naming a set of words and a page code. Optional lists narrow the request by task and by
 * the category, duty, time and place dimensions.
 */
package com.drarenor.athena.uibot.param.req;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ApiModel("词条请求参数")
public class WordRequest implements Serializable {

    private static final long serialVersionUID = 8278495438596099200L;

    /**
     * Null or an empty list fails validation. The other list fields have no constraint, so they
     * may be null.
     */
    @NotEmpty
    @ApiModelProperty("词条")
    private List<String> fields;

    @ApiModelProperty("任务code")
    private List<String> task;

    @NotNull
    @ApiModelProperty("页面类型")
    private String pageCode;

    @ApiModelProperty("场景维度")
    private List<String> categories;

    @ApiModelProperty("职能维度")
    private List<String> duty;

    @ApiModelProperty("时间维度")
    private List<String> time;

    @ApiModelProperty("地理维度")
    private List<String> place;
}

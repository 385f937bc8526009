/*
 * Serializable response item holding a word code, its Double score and a list of ThemeMapTag
 * entries; Lombok generates accessors, a builder and both constructors.
 */
package com.drarenor.athena.uibot.param.resp;

import com.drarenor.athena.uibot.support.thememap.domain.ThemeMapTag;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@ApiModel("词条其它信息")
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class WordOtherResponse implements Serializable {
    private static final long serialVersionUID = 578739434583827493L;

    @ApiModelProperty("词条编码")
    private String word;//词条编码

    /**
     * Boxed Double, so it stays null when an instance comes from the no-args constructor and is
     * never set.
     */
    @ApiModelProperty("词条得分，从大到小")
    private Double score;//词条得分，从大到小

    @ApiModelProperty("标签集合")
    private List<ThemeMapTag> tagList;//标签集合
}

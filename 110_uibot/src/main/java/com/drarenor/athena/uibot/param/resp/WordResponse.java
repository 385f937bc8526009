/*
 * Serializable wrapper whose only field is a list of WordOtherResponse items; Lombok supplies
 * accessors, builder and constructors.
 */
package com.drarenor.athena.uibot.param.resp;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@ApiModel("词响应参数")
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class WordResponse implements Serializable {

    private static final long serialVersionUID = -2969719273220506207L;

    /**
     * The items are held in whatever order the caller supplies, since this class does no sorting
     * itself.
     */
    @ApiModelProperty("词条得分，从大到小")
    private List<WordOtherResponse> others;//词条得分，从大到小
}

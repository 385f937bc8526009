/*
 * Extends DataElement with three fields: an executor, which validation requires to be non-null; a
 * metaKey tying the element to an external flow; and a flag marking its value as optional.
 */
package com.drarenor.athena.ania.domain.template;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
@Api
public class OutDataElement extends DataElement {
    @NotNull(message = "元素的执行人必定不为空")
    private String executor;

    @ApiModelProperty("元素归属-外部流程")
    private String metaKey;

    @ApiModelProperty("元素值是否非必需")
    private Boolean notRequired;

}

/*
 * Request to change the validStatus of one label by id; all three fields are required to be
 * non-null.
 */
package com.drarenor.athena.semc.dto.portal;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class LabelSystemUpdateValidReq {

    //标签id
    @NotNull(message = "id cannot be empty")
    private Long id;

    //有效状态
    @NotNull(message = "validStatus cannot be empty")
    private Integer validStatus;

    //组件来源
    @NotNull(message = "componentSource cannot be empty")
    private Integer componentSource;
}

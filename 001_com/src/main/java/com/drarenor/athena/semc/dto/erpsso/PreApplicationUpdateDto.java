/*
 * Validated request that sets one display flag on several preinstalled applications.
 */
package com.drarenor.athena.semc.dto.erpsso;

import java.util.List;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;
import org.hibernate.validator.constraints.Range;

@Data
public class PreApplicationUpdateDto {

    /**
     * Rejects a null or empty id list.
     */
    @NotEmpty(message = "预装应用id列表不能为空")
    private List<Long> preApplicationIdList;

    /**
     * Must be present and either 0 or 1.
     */
    @NotNull(message = "是否显示标识不能为空")
    @Range(min = 0, max = 1, message = "是否显示标识的值不合法")
    private Integer linkDisplayFlag;
}

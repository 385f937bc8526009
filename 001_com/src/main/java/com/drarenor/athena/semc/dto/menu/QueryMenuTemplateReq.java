/*
 * Paged query filter for menu templates by name, 0/1 status and portal id; the page fields default
 * to the first page of ten rows.
 */
package com.drarenor.athena.semc.dto.menu;

import java.io.Serializable;

import javax.validation.constraints.Min;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Range;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class QueryMenuTemplateReq implements Serializable {

    private static final long serialVersionUID = 8581585880286525422L;

    /**
     * 菜单模板名称
     */
    private String templateName;

    /**
     * 菜单模板状态
     */
    @Range(min = 0, max = 1, message = "菜单模板状态标识不合法")
    private Integer templateStatus;

    /**
     * 门户标识
     */
    private Long portalId;

    /**
     * Builder.Default keeps these initial values when a builder call leaves them out; Min rejects
     * values below 1 but lets null through.
     */
    @Min(value = 1L, message = "the pageNum can not less than 1")
    @Builder.Default
    private Integer pageNum = 1;

    @Min(value = 1L, message = "the pageSize can not less than 1")
    @Builder.Default
    private Integer pageSize = 10;
}

/*
 * Request that sets one status value on a group of menu templates named by id.
 */
package com.drarenor.athena.semc.dto.menu;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Range;

@AllArgsConstructor
@NoArgsConstructor
@ToString
@EqualsAndHashCode
@Builder
@Getter
@Setter
public class UpdateMenuTemplateReq implements Serializable {
    private static final long serialVersionUID = -7328736342215318690L;

    /**
     * This list has no constraint, so a null or empty list still passes validation.
     */
    private List<Long> idList;

    /**
     * The status is required and limited to 0 or 1 inclusive, so a value such as 2 is rejected.
     */
    @NotNull(message = "菜单模板状态标识不能为空")
    @Range(min = 0L, max = 1L, message = "菜单模板状态标识不合法")
    private Integer templateStatus;
}

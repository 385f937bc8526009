/*
 * Optional filters for a menu list query, each checked only when it is supplied.
 */
package com.drarenor.athena.semc.dto.menu.manage;

import java.io.Serializable;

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
public class QueryMenuListReq implements Serializable {
    private static final long serialVersionUID = -3752598465378188873L;

    @Range(min = 1, max = 2, message = "the menuType is illegal")
    private Integer menuType;

    /**
     * The name filter has no constraint of any kind.
     */
    private String menuName;

    @Range(min = 0, max = 1, message = "the visibleFlag is illegal")
    private Integer visibleFlag;

    @Range(min = 0, max = 1, message = "the disabledFlag is illegal")
    private Integer disabledFlag;

    /**
     * This flag allows three values, 0, 1 and 2, while the other flags allow only 0 or 1.
     */
    @Range(min = 0, max = 2, message = "the belongingEnvironmentFlag is illegal")
    private Integer belongingEnvironmentFlag;
}

/*
 * Serializable Lombok data holder that reports whether the current user, in the current
 * environment, has the user permission management menu, along with a required environment flag and
 * a menu key.
 */
package com.drarenor.athena.semc.vo.menu;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * <p>
 *  返回当前用户、当前环境是否有用户权限管理
 * </p>
 */
@Data
public class UserManageMenulVO implements Serializable {

    private static final long serialVersionUID = 1295563588708518333L;

    /**
     * Result flag, with no default, so it stays null until set.
     */
    private Boolean isHaveMenu;

    /**
     * 环境标识，0-开发；1-测试；2-沙盒；3-生产
     */
    @NotNull(message = "environmentFlag cannot be empty")
    private Integer environmentFlag;

    /**
     * 菜单key
     */
    private String menuKey;

}

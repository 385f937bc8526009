/*
 * Serializable result of checking custom menu relations: a success flag that starts as TRUE, plus
 * the custom menus that this check disabled.
 */
package com.drarenor.athena.semc.vo.menu;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * <p>
 *  验证返回无效自定义菜单关系
 * </p>
 */
@Data
public class ValidCustomMenuRelVO implements Serializable {

    private static final long serialVersionUID = 1295563588708518333L;

    /**
     * 成功标识
     */
    private Boolean successFlag = Boolean.TRUE;

    /**
     * 本次已停用自定义菜单
     */
    private List<String> disabledCustomList;
}

/*
 * Recursive menu node: each entry may hold child menus in subMenus, plus a directory flag and an
 * integer code.
 */
package com.drarenor.athena.semc.proxy.athena.service.audc.model;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class SystemMenuDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<SystemMenuDTO> subMenus;

    private Boolean isDirectory;

    private Integer code;
}

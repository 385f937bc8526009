/*
 * Serializable Lombok request carrying a column's id, parent id, name, status and isNameShow flag,
 * all nullable wrappers.
 */
package com.drarenor.athena.semc.dto.mobile;

import lombok.Data;

import java.io.Serializable;

@Data
public class ApplicationColumnReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long parentId;

    private String name;

    private Integer status;

    private Integer isNameShow;
}

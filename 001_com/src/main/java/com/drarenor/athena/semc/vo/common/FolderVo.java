/*
 * Lombok data holder of id, name, parentFolderId and level.
 */
package com.drarenor.athena.semc.vo.common;

import lombok.Data;

import java.io.Serializable;

@Data
public class FolderVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private Long parentFolderId;

    private Integer level;
}

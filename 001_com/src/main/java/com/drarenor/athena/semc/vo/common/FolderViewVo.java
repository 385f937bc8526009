/*
 * Lombok tree node: children holds nodes of this same type, beside counts, parent id, name, level
 * and order. FolderViewVoToFolderMapperImpl copies part of it into Folder.
 */
package com.drarenor.athena.semc.vo.common;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class FolderViewVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer childCount;

    private Integer dataCount;

    private List<FolderViewVo> children;

    private Long parentFolderId;

    private Long id;

    private String name;

    private Integer level;

    private Integer folderOrder;
}

/*
 * MyBatis-Plus entity for semc_folder rows forming a tree through parentFolderId, with level,
 * folderOrder, objType, tenant and create time; Lombok adds a builder and both constructors.
 */
package com.drarenor.athena.semc.entity.common;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@TableName("semc_folder")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Folder implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * Parent folder's id; FolderMapper's subtree query follows this link to reach children.
     */
    private Long parentFolderId;

    private Integer level;

    private String name;

    private Integer folderOrder;

    private Integer objType;

    private String tenantId;

    private String createTime;
}

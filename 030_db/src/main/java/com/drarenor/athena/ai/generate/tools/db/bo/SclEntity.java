/*
 * MyBatis-Plus row for an entity, linked to a business object by businessObjectId and to another
 * entity through parentId. The caller assigns id before insert (IdType.INPUT).
 */
package com.drarenor.athena.ai.generate.tools.db.bo;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;

import lombok.Data;

/**
 * 实体
 */
@Data
public class SclEntity implements Serializable {

    @TableId(value = "id", type = IdType.INPUT)
    private Long id;
    private Long businessObjectId;
    private Long parentId;
    private String name;
    private String displayName;
    private String description;
    private Long productVersionId;

    private static final long serialVersionUID = 1L;
}

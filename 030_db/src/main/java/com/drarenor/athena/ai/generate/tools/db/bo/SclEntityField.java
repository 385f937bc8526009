/*
 * MyBatis-Plus row for one entity field, linked to its entity by entityId, carrying type, length,
 * digit and default value, and optional relationFieldId and dictId links.
 */
package com.drarenor.athena.ai.generate.tools.db.bo;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;

import lombok.Data;

/**
 * 实体字段
 */
@Data
public class SclEntityField implements Serializable {

    /**
     * IdType.INPUT turns off key generation, so id must be filled in before the row is inserted.
     */
    @TableId(value = "id", type = IdType.INPUT)
    private Long id;
    private Long entityId;
    private String name;
    private String displayName;
    private String dataType;
    private Integer length;
    private Integer digit;
    private Long relationFieldId;
    private Long dictId;
    private String defaultValue;
    private String description;
    private Boolean isPrimaryKey;
    private Long productVersionId;

    private static final long serialVersionUID = 1L;
}

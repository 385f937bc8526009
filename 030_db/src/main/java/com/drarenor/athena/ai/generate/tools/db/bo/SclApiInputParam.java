/*
 * MyBatis-Plus row for an interface input parameter that can nest through parentId. Lombok builds
 * the accessors, and equals and hashCode look only at id.
 */
package com.drarenor.athena.ai.generate.tools.db.bo;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 接口入参
 */
@Data
@EqualsAndHashCode(of = "id")
public class SclApiInputParam implements Serializable {

    /**
     * With IdType.INPUT the key is not generated, so id must be set before insert. Two rows whose
     * id is null compare equal.
     */
    @TableId(value = "id", type = IdType.INPUT)
    private Long id;
    private Long apiId;
    private Long parentId;
    private String name;
    private String displayName;
    private String description;
    private String dataType;
    private String type;
    private String defaultValue;
    private Boolean isBusinessKey;
    private Boolean isRequired;
    private Boolean isFilterable;
    private Boolean isSortable;
    private Boolean isArray;
    private String dictInfo;
    private Long productVersionId;
    /**
     * exist = false means this is not a table column, so the value is kept only in memory.
     */
    @TableField(exist = false)
    private Long originalId;
    @TableField(exist = false)
    private Long originalParentId;

    private static final long serialVersionUID = 1L;
}

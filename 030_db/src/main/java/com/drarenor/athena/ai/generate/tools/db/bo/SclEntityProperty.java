/*
 * MyBatis-Plus entity describing one property of an entity: its type, size, constraints,
 * dictionary and relation links; Lombok generates the accessors and equality.
 */
package com.drarenor.athena.ai.generate.tools.db.bo;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;

import lombok.Data;

/**
 * 实体属性
 *
 */
@Data
public class SclEntityProperty implements Serializable {

    /**
     * IdType.INPUT means the caller must set the id before insert, because MyBatis-Plus will not
     * generate it.
     */
    @TableId(value = "id", type = IdType.INPUT)
    private Long id;
    private Long entityId ;

    private String name;

    private String displayName;

    private String dataType;

    private Integer length;

    private Integer digit;
    private Boolean isRequired;
    private Boolean isUnique;

    private Long relationFieldId;

    private Long dictId;

    private String dictInfo;

    private String defaultValue;

    private String description;

    private Boolean isPrimaryKey;

    private Long productVersionId;

    private String propertyType;

    private String relationEntityName;

    /**
     * Not a column, so MyBatis-Plus leaves it out of generated SQL.
     */
    @TableField(exist = false)
    private String relFkName;

    private static final long serialVersionUID = 1L;
}

/*
 * Mutable MyBatis-Plus record for one property row; Lombok @Data supplies accessors plus
 * field-based equals, hashCode and toString.
 */
package com.drarenor.athena.ai.generate.tools.db.bo;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;

import lombok.Data;

@Data
public class SclUiEntityProperty implements Serializable {

    /**
     * As in SclUiEntity, IdType.INPUT leaves id to the caller, so it must be assigned before
     * insert.
     */
    @TableId(value = "id", type = IdType.INPUT)
    private Long id;

    private Long entityId;

    private String name;

    private String displayName;

    private String dataType;

    /**
     * Wrapper types such as Integer and Boolean here may hold null, so unboxing them without a
     * check can throw NullPointerException.
     */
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

    private String alias;

    private String relationEntityName;

    private String displayNameAi;

    private static final long serialVersionUID = 1L;



}

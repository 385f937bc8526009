/*
 * Mutable MyBatis-Plus record for one entity row; Lombok @Data generates getters, setters, equals,
 * hashCode and toString from every instance field.
 */
package com.drarenor.athena.ai.generate.tools.db.bo;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;

import lombok.Data;

@Data
public class SclUiEntity implements Serializable {

    /**
     * IdType.INPUT means the caller must set id before insert, because MyBatis-Plus will not
     * generate it.
     */
    @TableId(value = "id", type = IdType.INPUT)
    private Long id;

    private Long businessObjectId;

    private String name;

    private String displayName;

    private String description;

    private Long productVersionId;

    private String entityType;

    private String displayNameAi;

    private String descriptionAi;

    private Long jobId;


    private static final long serialVersionUID = 1L;


}

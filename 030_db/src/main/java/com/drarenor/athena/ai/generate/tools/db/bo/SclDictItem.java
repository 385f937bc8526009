/*
 * MyBatis-Plus row for one dictionary item, linked to its dictionary by dictId and ordered by
 * sortNum. The caller must set id before insert (IdType.INPUT).
 */
package com.drarenor.athena.ai.generate.tools.db.bo;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;

import lombok.Data;

/**
 * 字典项
 */
@Data
public class SclDictItem implements Serializable {

    @TableId(value = "id", type = IdType.INPUT)
    private Long id;
    private Long dictId;
    private String code;
    private String name;
    private String description;
    private Integer sortNum;
    private Long productVersionId;

    private static final long serialVersionUID = 1L;
}

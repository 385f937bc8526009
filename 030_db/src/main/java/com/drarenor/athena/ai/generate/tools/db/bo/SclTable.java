/*
 * MyBatis-Plus row linking a business object (businessObjectId) to a productVersionId, keyed by a
 * caller-assigned id (IdType.INPUT).
 */
package com.drarenor.athena.ai.generate.tools.db.bo;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;

import lombok.Data;

/**
 * 表
 */
@Data
public class SclTable implements Serializable {

    @TableId(value = "id", type = IdType.INPUT)
    private Long id;
    private Long businessObjectId;
    private Long productVersionId;

    private static final long serialVersionUID = 1L;
}

/*
 * MyBatis-Plus row for a product version, linked to its product by productId, with a version text
 * and a caller-assigned id (IdType.INPUT).
 */
package com.drarenor.athena.ai.generate.tools.db.bo;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;

import lombok.Data;

/**
 * 产品版本
 */
@Data
public class SclProductVersion implements Serializable {

    @TableId(value = "id", type = IdType.INPUT)
    private Long id;
    private Long productId;
    private String version;

    private static final long serialVersionUID = 1L;
}

/*
 * MyBatis-Plus row for a product, holding a name and a caller-assigned id (IdType.INPUT).
 */
package com.drarenor.athena.ai.generate.tools.db.bo;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;

import lombok.Data;

/**
 * 产品
 */
@Data
public class SclProduct implements Serializable {

    @TableId(value = "id", type = IdType.INPUT)
    private Long id;
    private String name;

    private static final long serialVersionUID = 1L;
}

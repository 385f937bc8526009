/*
 * MyBatis-Plus row holding only a category and a caller-assigned id (IdType.INPUT). Lombok
 * generates its accessors and value equality.
 */
package com.drarenor.athena.ai.generate.tools.db.bo;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;

import lombok.Data;

/**
 * 通用信息配置
 */
@Data
public class SclCommonInfoConfig implements Serializable {

    @TableId(value = "id", type = IdType.INPUT)
    private Long id;
    private String category;

    private static final long serialVersionUID = 1L;
}

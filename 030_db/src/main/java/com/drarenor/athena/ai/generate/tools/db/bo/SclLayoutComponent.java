/*
 * MyBatis-Plus row with only a caller-assigned id (IdType.INPUT) and a productVersionId. Lombok
 * generates the accessors.
 */
package com.drarenor.athena.ai.generate.tools.db.bo;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;

import lombok.Data;

/**
 * 布局组件
 */
@Data
public class SclLayoutComponent implements Serializable {

    @TableId(value = "id", type = IdType.INPUT)
    private Long id;
    private Long productVersionId;

    private static final long serialVersionUID = 1L;
}

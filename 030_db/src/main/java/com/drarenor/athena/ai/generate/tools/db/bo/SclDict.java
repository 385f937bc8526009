/*
 * MyBatis-Plus row for a dictionary with code, name, description and productVersionId. The caller
 * must set id before insert because of IdType.INPUT.
 */
package com.drarenor.athena.ai.generate.tools.db.bo;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;

import lombok.Data;

/**
 * 字典
 */
@Data
public class SclDict implements Serializable {

    @TableId(value = "id", type = IdType.INPUT)
    private Long id;
    private String code;
    private String name;
    private String description;
    private Long productVersionId;

    private static final long serialVersionUID = 1L;
}

/*
 * MyBatis-Plus row for a job with code, name and description, linked to a business object by
 * businessObjectId, plus ex1 and ex2. The id is caller-assigned (IdType.INPUT).
 */
package com.drarenor.athena.ai.generate.tools.db.bo;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;

import lombok.Data;

/**
 * 任务
 */
@Data
public class SclJob implements Serializable {

    @TableId(value = "id", type = IdType.INPUT)
    private Long id;
    private Long businessObjectId;
    private String code;
    private String name;
    private String description;
    private Long productVersionId;
    private String ex1;
    private String ex2;

    private static final long serialVersionUID = 1L;
}

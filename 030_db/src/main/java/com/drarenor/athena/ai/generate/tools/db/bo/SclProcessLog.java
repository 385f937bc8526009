/*
 * MyBatis-Plus row whose sole column is a caller-assigned id (IdType.INPUT). Lombok generates its
 * accessors.
 */
package com.drarenor.athena.ai.generate.tools.db.bo;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;

import lombok.Data;

/**
 * 处理日志
 */
@Data
public class SclProcessLog implements Serializable {

    @TableId(value = "id", type = IdType.INPUT)
    private Long id;

    private static final long serialVersionUID = 1L;
}

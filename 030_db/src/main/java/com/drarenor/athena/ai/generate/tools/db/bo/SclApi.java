/*
 * Table row for an API entry: ids tying it to a business object and a product version, its names,
 * description, version, method and invoke type.
 */
package com.drarenor.athena.ai.generate.tools.db.bo;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;

import lombok.Data;

/**
 * 接口
 */
@Data
public class SclApi implements Serializable {

    /**
     * With IdType.INPUT, MyBatis-Plus generates no id, so the caller must set it before inserting.
     */
    @TableId(value = "id", type = IdType.INPUT)
    private Long id;
    private Long businessObjectId;
    private String name;
    private String displayName;
    private String description;
    private String version;
    private String method;
    private String invokeType;
    private Long productVersionId;

    private static final long serialVersionUID = 1L;
}

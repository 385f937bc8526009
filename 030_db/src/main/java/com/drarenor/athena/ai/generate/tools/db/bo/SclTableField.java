package com.drarenor.athena.ai.generate.tools.db.bo;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;

import lombok.Data;

/**
 * 表字段
 * SCL_TABLE_FIELD
 */
@Data
public class SclTableField implements Serializable {
    /**
     * 主键
     * 表字段id
     */
    @TableId(value = "id", type = IdType.INPUT)
    private Long id;

    /**
     * 表id TABLE_ID
     */
    private Long tableId;

    /**
     * 字段名称 NAME
     */
    private String name;

    /**
     * 显示名称 DISPLAY_NAME
     */
    private String displayName;

    /**
     * 数据类型 DATA_TYPE
     */
    private String dataType;

    /**
     * 长度 LENGTH
     */
    private Integer length;

    /**
     * 字段精度 DIGIT
     */
    private Integer digit;

    /**
     * 是否必填 IS_REQUIRED
     */
    private Boolean isRequired;

    /**
     * 是否唯一 IS_UNIQUE
     */
    private Boolean isUnique;

    /**
     * 关联字段ID RELATION_FIELD_ID
     */
    private Long relationFieldId;

    /**
     * 字典ID DICT_ID
     */
    private Long dictId;

    /**
     * 字典信息 DICT_INFO
     */
    private String dictInfo;

    /**
     * 默认值 DEFAULT_VALUE
     */
    private String defaultValue;

    /**
     * 字段描述 DESCRIPTION
     */
    private String description;

    /**
     * 主键标识 IS_PRIMARY_KEY
     */
    private Boolean isPrimaryKey;

    /**
     * 产品版本id PRODUCT_VERSION_ID
     */
    private Long productVersionId;

    /**
     * 关联外键（非表字段）
     */
    @TableField(exist = false)
    private String relFkName;

    /**
     * Fixed stream version for Java serialization; keep it at 1L unless a field change must make
     * instances serialized under the old shape fail to deserialize. Note relFkName is marked exist
     * = false, so MyBatis-Plus leaves it out of generated SQL, while it still travels in
     * serialized form; id uses IdType.INPUT, so callers must set it before insert.
     */
    private static final long serialVersionUID = 1L;

}

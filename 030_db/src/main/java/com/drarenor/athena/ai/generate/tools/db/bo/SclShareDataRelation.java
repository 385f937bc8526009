/*
 * MyBatis-Plus entity for one row of the scl_share_data_relation table, describing a link from a
 * source entity to a target entity. Each side is recorded by entity name, full path and table
 * name. The field pairings and intermediate hops are held as JSON text, and audit columns track
 * who created and changed the row.
 */
package com.drarenor.athena.ai.generate.tools.db.bo;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * With IdType.INPUT on the id, MyBatis-Plus does not generate keys, so callers must set the id
 * before inserting.
 */
@TableName(value = "scl_share_data_relation")
@Data
public class SclShareDataRelation implements Serializable {
    /**
     * 主键ID（ID赋值）
     */
    @TableId(value = "id", type = IdType.INPUT)
    private Long id;

    /**
     * 业务域ID
     */
    private Long businessObjectId;


    /**
     * 关联关系编码
     */
    private String code;

    /**
     * 关联关系名称
     */
    private String name;


    /**
     * 字段关联列表，JSON格式
     */
    private String fields;

    /**
     * 源实体
     */
    private String fromEntity;

    /**
     * 源实体全路径
     */
    private String fromFullPath;

    /**
     * 源实体表名
     */
    private String fromTable;

    /**
     * 目标实体
     */
    private String toEntity;

    /**
     * 目标实体全路径
     */
    private String toFullPath;

    /**
     * 目标实体表名
     */
    private String toTable;

    /**
     * 中间关联关系, JSON格式的entity,joinFields
     */
    private String relations;

    /**
     * 依赖项目
     */
    private String dependencyItems;

    /**
     * 描述
     */
    private String description;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 创建人
     */
    private String createBy;

    /**
     * 创建人name
     */
    private String createName;

    /**
     * 修改时间
     */
    private Date modifiedTime;

    /**
     * 修改人
     */
    private String modifiedBy;

    /**
     * 修改人name
     */
    private String modifiedName;

    /**
     * 多语系翻译信息
     */
    private String translate;


    /**
     * 产品版本ID
     */
    private Long productVersionId;

    /**
     * 全限定名
     */
    private String classFullName;

    /**
     * Marked as having no backing column, so MyBatis-Plus leaves this serialization constant out
     * of the SQL it generates.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

}

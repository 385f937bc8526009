/*
 * Maps a row of t_portal_layout_custom, a customised layout entry. Compared with PortalLayout, it
 * also records the label type and the tenant (企业Id, a String) it belongs to. Lombok @Data provides
 * the accessors.
 */
package com.drarenor.athena.semc.entity.portal;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;

import lombok.Data;

/**
 * <p>
 *     自定义布局信息表
 * </p>
 *
 */
@Data
@TableName("t_portal_layout_custom")
public class PortalLayoutCustom extends BaseEntity<PortalLayoutCustom> implements Serializable {

    /**
     * Assigned by database auto-increment on insert, so a new instance should leave id null.
     * Entries are told apart per tenant by tenantId, which is a String, not a number like the
     * other ids.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    /**
    * 布局标签Id
    */
    @TableField("label_id")
    private Long labelId;
    /**
    * 标签下标
    */
    @TableField("label_index")
    private Integer labelIndex;
    /**
    * 标签类型
    */
    @TableField("label_type")
    private Integer labelType;
    /**
    * 默认标识
    */
    @TableField("default_flag")
    private Integer defaultFlag;
    /**
    * 企业Id
    */
    @TableField("tenant_id")
    private String tenantId;
}

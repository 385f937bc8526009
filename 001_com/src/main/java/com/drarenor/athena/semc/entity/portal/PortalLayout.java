/*
 * Maps a row of t_portal_layout, one entry of the portal home page layout. It records which label
 * sits at which index, plus a default flag. Lombok @Data provides the accessors.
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
 *     门户首页布局
 * </p>
 *
 */
@Data
@TableName("t_portal_layout")
public class PortalLayout extends BaseEntity<PortalLayout> implements Serializable {

    /**
     * Assigned by database auto-increment on insert, so new rows leave it null.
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
    * 默认标识
    */
    @TableField("default_flag")
    private Integer defaultFlag;
}

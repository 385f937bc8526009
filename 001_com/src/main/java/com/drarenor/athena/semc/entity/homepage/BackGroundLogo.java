/*
 * Maps one row of table t_background_logo through MyBatis-Plus: a picture URL with two more URL
 * variants, a change time, tenant, image type and back icon, with equals/hashCode ignoring
 * BaseEntity fields.
 */
package com.drarenor.athena.semc.entity.homepage;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;

/**
 * 背景和Logo
 *
 */
@Data
@EqualsAndHashCode(callSuper = false)
@TableName("t_background_logo")
public class BackGroundLogo extends BaseEntity<BackGroundLogo> implements Serializable {

    /**
     * The database assigns this key on insert, so it stays null until the row is saved.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    private String picUrl;

    private String picUrlTw;

    private String picUrlUs;

    private String changeTime;

    private String tenantId;

    private Integer imgType;

    private String backIcon;

    /**
     * Not a column, so MyBatis-Plus leaves it out of generated SQL and it only carries a value in
     * memory.
     */
    @TableField(exist = false)
    private String picId;


}

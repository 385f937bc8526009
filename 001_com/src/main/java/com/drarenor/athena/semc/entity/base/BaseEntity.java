/*
 * Generic MyBatis-Plus ActiveRecord base; subclasses pass themselves as T, and Lombok's equals and
 * hashCode ignore the Model superclass.
 */
package com.drarenor.athena.semc.entity.base;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.extension.activerecord.Model;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Audit and delete columns shared by the tables; CommonObjectHandler fills the create and modify
 * columns.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BaseEntity<T extends Model<?>> extends Model<T> {

    private static final long serialVersionUID = 1L;

    /**
     * INSERT fills this only when a row is inserted; the INSERT_UPDATE columns are refilled on
     * updates too.
     */
    @TableField(value = "create_time", fill = FieldFill.INSERT)
    private String createTime;

    @TableField(value = "modify_time", fill = FieldFill.INSERT_UPDATE)
    private String modifyTime;

    @TableField(value = "create_user_id", fill = FieldFill.INSERT)
    private String createUserId;

    @TableField(value = "modify_user_id", fill = FieldFill.INSERT_UPDATE)
    private String modifyUserId;

    /**
     * The delete columns carry no fill strategy, so code doing a soft delete must set them itself.
     */
    @TableField(value = "del_time")
    private LocalDateTime delTime;

    @TableField(value = "del_flag")
    private Integer delFlag;

    @TableField(value = "del_user_id")
    private String delUserId;
}

/*
 * Base for ActiveRecord-style entities that adds two timestamp columns: createDate is marked for
 * fill on insert, and modifyDate on insert and update. Equality ignores the state of the Model
 * superclass.
 */
package com.drarenor.athena.atmc.http.domain;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.extension.activerecord.Model;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 实体基类：创建、修改时间
 */
@Data
@EqualsAndHashCode(callSuper = false)
public abstract class BaseEntity<T extends Model<?>> extends Model<T> {
    private static final long serialVersionUID = 1L;

    @TableField(value = "create_date", fill = FieldFill.INSERT)
    protected LocalDateTime createDate;

    @TableField(value = "modify_date", fill = FieldFill.INSERT_UPDATE)
    protected LocalDateTime modifyDate;
}

/*
 * Base for MyBatis-Plus active-record entities, adding two audit timestamp columns that the
 * framework is told to fill automatically.
 */
package com.drarenor.athena.base.sdk.db.infrastructure.meta.po;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.extension.activerecord.Model;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public abstract class BaseEntity<T extends Model> extends Model {
    private static final long serialVersionUID = 1L;
    @TableField(value = "create_date", fill = FieldFill.INSERT)
    protected LocalDateTime createDate;
    /**
     * Marked for fill on insert and on update, while createDate is marked for insert only.
     */
    @TableField(value = "modify_date", fill = FieldFill.INSERT_UPDATE)
    protected LocalDateTime modifyDate;
}

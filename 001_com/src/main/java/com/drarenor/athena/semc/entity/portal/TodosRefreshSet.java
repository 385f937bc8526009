/*
 * Holds one semc_todo_refresh_set row of refresh settings: two integer intervals, one for tabs and
 * one for to-do detail, plus an on/off flag.
 */
package com.drarenor.athena.semc.entity.portal;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import lombok.Data;

import java.io.Serializable;

@Data
@TableName("semc_todo_refresh_set")
public class TodosRefreshSet extends BaseEntity<TodosRefreshSet> implements Serializable {

    private static final long serialVersionUID = 966867023071645835L;

    @TableId(type = IdType.AUTO)
    private Long id;

    @TableField("tabs_time")
    private Integer tabsTime;

    @TableField("todo_detail_time")
    private Integer todoDetailTime;

    @TableField("is_open")
    private Integer isOpen;

    /**
     * Each setting row is scoped by this tenant id.
     */
    @TableField("tenant_id")
    private String tenantId;

}

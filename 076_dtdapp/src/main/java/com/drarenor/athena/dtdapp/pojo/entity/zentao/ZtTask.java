/*
 * MyBatis-Plus entity for zt_task with project, execution and story ids, plus Float estimate,
 * consumed and left amounts.
 */
package com.drarenor.athena.dtdapp.pojo.entity.zentao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import com.drarenor.athena.dtdapp.pojo.enums.Status;

import lombok.Data;

@Data
@TableName("zt_task")
public class ZtTask {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer project;
    private Integer execution;
    private Integer story;
    private String name;
    private String type;
    /**
     * status is typed as the Status enum rather than as a plain string.
     */
    private Status status;
    private Float estimate;
    private Float consumed;
    /**
     * The reserved word left is quoted with backticks, as in ZtEffort.
     */
    @TableField("`left`")
    private Float left;
    private String deleted;
}

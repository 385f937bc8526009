/*
 * MyBatis-Plus entity for zt_effort: one recorded piece of work on an object, identified by
 * objectType plus objectID, done by an account, with consumed and left amounts as Float.
 */
package com.drarenor.athena.dtdapp.pojo.entity.zentao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

@Data
@TableName("zt_effort")
public class ZtEffort {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private String objectType;
    private Integer objectID;
    private String product;
    private Integer project;
    private String account;
    private String work;
    private Date date;
    /**
     * left is an SQL reserved word, so the column name is quoted with backticks in every statement
     * MyBatis-Plus generates for this field.
     */
    @TableField("`left`")
    private Float left;
    private Float consumed;
    private String deleted;
}

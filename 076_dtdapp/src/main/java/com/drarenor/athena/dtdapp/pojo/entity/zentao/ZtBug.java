/*
 * MyBatis-Plus entity for zt_bug that holds the execution and story a bug belongs to, its status,
 * and a deleted flag kept as a string rather than a boolean.
 */
package com.drarenor.athena.dtdapp.pojo.entity.zentao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

@Data
@TableName("zt_bug")
public class ZtBug {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer execution;
    private Integer story;
    private String status;
    private String deleted;
}

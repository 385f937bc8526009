/*
 * Row of agile_data_user_define holding one user's probe flag within a tenant, with create and
 * update times.
 */
package com.drarenor.athena.agiledataecho.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 用户的呈现习惯，表 agile_data_user_define
 */
@Data
@TableName("agile_data_user_define")
public class AgileDataUserDefine {
    /**
     * IdType.AUTO leaves id to the database's auto-increment, so it is null until insert.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    private String tenantId;

    private String userId;

    /**
     * 是否探查
     */
    private Boolean probe;

    private Date createTime;

    private Date updateTime;
}

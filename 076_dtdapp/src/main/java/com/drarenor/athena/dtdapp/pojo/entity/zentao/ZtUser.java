/*
 * MyBatis-Plus entity for zt_user; dept holds a zt_dept id and sits beside account, realname,
 * role, email and a string deleted flag.
 */
package com.drarenor.athena.dtdapp.pojo.entity.zentao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

@Data
@TableName("zt_user")
public class ZtUser {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer dept;
    private String account;
    private String realname;
    private String role;
    private String email;
    private String deleted;
}

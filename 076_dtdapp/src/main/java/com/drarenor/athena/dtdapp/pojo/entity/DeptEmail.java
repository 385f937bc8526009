/*
 * MyBatis-Plus entity for dept_email with a database-generated id; each row's email is one mailbox
 * that the bug warning mail goes to.
 */
package com.drarenor.athena.dtdapp.pojo.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

@Data
@TableName("dept_email")
public class DeptEmail {
    @TableId(type = IdType.AUTO)
    private Long id;
    private String email;
}

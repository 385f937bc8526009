/*
 * MyBatis-Plus entity for zt_product with name, po and status, plus a string deleted flag, under a
 * database-generated Integer id.
 */
package com.drarenor.athena.dtdapp.pojo.entity.zentao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

@Data
@TableName("zt_product")
public class ZtProduct {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private String name;
    private String po;
    private String status;
    private String deleted;
}

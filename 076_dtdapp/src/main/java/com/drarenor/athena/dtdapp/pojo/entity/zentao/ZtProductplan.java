/*
 * MyBatis-Plus entity for zt_productplan; product holds the owning zt_product id, and end is kept
 * as a string rather than parsed into a date.
 */
package com.drarenor.athena.dtdapp.pojo.entity.zentao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

@Data
@TableName("zt_productplan")
public class ZtProductplan {
    @TableId(type = IdType.AUTO)
    private String id;
    private Integer product;
    private String title;
    private String end;
    private String deleted;
}

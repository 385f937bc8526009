/*
 * MyBatis-Plus entity for st_config whose only mapped field is the database-generated Long id.
 */
package com.drarenor.athena.dtdapp.pojo.entity.st;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

@Data
@TableName("st_config")
public class StConfig {
    @TableId(type = IdType.AUTO)
    private Long id;
}

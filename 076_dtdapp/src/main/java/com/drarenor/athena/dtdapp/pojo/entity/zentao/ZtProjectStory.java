/*
 * MyBatis-Plus mapping of zt_projectstory links between project, product and story ids; it has no
 * @TableId field.
 */
package com.drarenor.athena.dtdapp.pojo.entity.zentao;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

@Data
@TableName("zt_projectstory")
public class ZtProjectStory {
    private Integer project;
    private Integer product;
    private Integer story;
}

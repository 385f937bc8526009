/*
 * MyBatis-Plus entity for zt_module; root and parent are ids, parent is the kind of link
 * ZtModuleLevelVO nests into children, and deleted stays a string flag.
 */
package com.drarenor.athena.dtdapp.pojo.entity.zentao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

@Data
@TableName("zt_module")
public class ZtModule {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer root;
    private Integer parent;
    private String name;
    private String type;
    private String deleted;
}

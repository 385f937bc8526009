package com.drarenor.athena.semc.entity.common;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 对象与角色关联关系
 *
 */
@Data
@TableName("semc_biz_obj_auth_rel")
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class BizObjAuthRel extends BaseEntity<BizObjAuthRel> implements Serializable {


    /**
     * 主键ID
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 对象id
     */
    @TableField("biz_obj_id")
    private String bizObjId;
    /**
     * 对象类型
     */
    @TableField("biz_obj_type")
    private Integer bizObjType;

    /**
     * 对象子类型
     */
    @TableField("biz_obj_sub_type")
    private Integer bizObjSubType;
    /**
     * 角色id
     */
    @TableField("auth_id")
    private Long authId;
    /**
     * 角色类型
     */
    @TableField("auth_type")
    private Integer authType;
    /**
     * 角色名称
     */
    @TableField("auth_name")
    private String authName;



}

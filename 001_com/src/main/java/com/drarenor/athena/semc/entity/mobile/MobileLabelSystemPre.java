/*
 * Maps one row of table t_mobile_label_system_pre through MyBatis-Plus, and Lombok generates the
 * accessors, the builder and both constructors.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Because callSuper is false, equals and hashCode compare only the fields declared in this class,
 * so any fields inherited from BaseEntity do not affect equality.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@EqualsAndHashCode(callSuper = false)
@TableName("t_mobile_label_system_pre")
public class MobileLabelSystemPre extends BaseEntity<MobileLabelSystemPre> implements Serializable {

    /**
     * With IdType.AUTO the database generates the key, so leave id null when inserting a new row.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    private String name;

    /***
     * 0:系统预置 1：自定义
     */
    private Integer dataCategory;

    /**
     * 0:失效 1:有效
     */
    private Integer validStatus;

    private Integer isEnableTrue; //0否 1是

    private Integer isUseData;  //1使用(有员工标注此标签)，0未使用
    private String tenantId;


    /**
     * Unlike the other fields here, these two are protected and name their columns explicitly.
     */
    @TableField("create_user_name")
    protected String createUserName;

    @TableField("modify_user_name")
    protected String modifyUserName;

}

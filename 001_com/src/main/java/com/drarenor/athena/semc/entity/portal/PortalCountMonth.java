/*
 * Maps one row of the monthly statistics table through MyBatis-Plus: the year and month stored as
 * strings, the device and course counts, the month's day count and the tenant. Lombok generates
 * the accessors, and equals/hashCode compare only the fields declared here, not those inherited
 * from BaseEntity.
 */
package com.drarenor.athena.semc.entity.portal;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 月基础数据统计
 * */
@TableName("t_portal_count_month")
@EqualsAndHashCode(callSuper = false)
@Data
public class PortalCountMonth extends BaseEntity<PortalCountMonth> implements Serializable {

    /**
     * Auto-increment key that the database assigns on insert; it is null on a new instance until
     * then.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    //年份
    @TableField("data_year")
    private String dataYear;
    //月份
    @TableField("data_month")
    private String dataMonth;
    //当前月总用iot设备数
    @TableField("mini_count")
    private Integer miniCount;
    //课程数量
    @TableField("class_count")
    private Integer classCount;
    //当前月天数
    @TableField("day_num")
    private Integer dayNum;
    //租户id
    @TableField("tenant_id")
    private String tenantId;
    //租户名称
    @TableField("tenant_name")
    private String tenantName;

    /**
     * Mapped to create_user_name in this class, unlike the other audit data left to BaseEntity.
     */
    @TableField("create_user_name")
    private String createUserName;

}

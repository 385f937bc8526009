/*
 * Entity for table t_label_system_pre, holding the home-page business-system configuration rows,
 * mapped by MyBatis-Plus through the field annotations. Lombok's @Data supplies the accessors that
 * LabelSystemPreToLabelSystemPreQueryVOMapperImpl reads when it builds a query VO.
 */
package com.drarenor.athena.semc.entity.portal;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;

import lombok.Data;

/**
 * 首页业务系统配置数据
 */
@TableName("t_label_system_pre")
@Data
public class LabelSystemPre extends BaseEntity<LabelSystemPre> implements Serializable {

    /**
     * 主键，自增
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 名称
     */
    @TableField("name")
    private String name;

    /**
     * 繁体名称
     */
    @TableField("name_tw")
    private String nameTw;

    /**
     * 系统业务数据分类
     */
    @TableField("data_category")
    private Integer dataCategory;

    /**
     * 系统业务数据类型
     */
    @TableField("data_type")
    private Integer dataType;

    /**
     * 有效状态
     */
    @TableField("valid_status")
    private Integer validStatus;

    /**
     * Column is_enable_true; the query VO mapper copies it together with validStatus and
     * isUseData.
     */
    @TableField("is_enable_true")
    private Integer isEnableTrue;

    /**
     * 是否使用数据
     */
    @TableField("is_use_data")
    private Integer isUseData;

    /**
     * 租户ID
     */
    @TableField("tenant_id")
    private String tenantId;

    /**
     * Protected rather than private, so subclasses can read it directly; the query VO mapper
     * copies it together with createUserId and createTime.
     */
    @TableField("create_user_name")
    protected String createUserName;

    /**
     * The query VO mapper copies it together with modifyUserId and modifyTime.
     */
    @TableField("modify_user_name")
    protected String modifyUserName;
}

package com.drarenor.athena.semc.entity.portal;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;

/**
 * 系统标签库-自定义模板 Entity
 */
@Data
@TableName("t_label_system_custom")
@EqualsAndHashCode(callSuper = false)
public class LabelSystemCustom extends BaseEntity<LabelSystemCustom> implements Serializable {

    /**
     * 标签ID
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 标签名称-中文
     */
    @TableField("name_zh")
    private String nameZh;

    /**
     * 标签名称-美式
     */
    @TableField("name_us")
    private String nameUs;

    /**
     * 图标
     */
    @TableField("icon")
    private String icon;

    /**
     * 附加图标
     */
    @TableField("classics_icon")
    private String classicsIcon;

    /**
     * 数据分类
     */
    @TableField("data_category")
    private Integer dataCategory;

    /**
     * 跳转链接
     */
    @TableField("link_url")
    private String linkUrl;

    /**
     * 跳转链接参数
     */
    @TableField("link_param")
    private String linkParam;

    /**
     * 展示类型
     */
    @TableField("show_type")
    private Integer showType;

    /**
     * 有效状态
     */
    @TableField("valid_status")
    private Integer validStatus;

    /**
     * 备注
     */
    @TableField("remark")
    private String remark;

    /**
     * 租户ID
     */
    @TableField("tenant_id")
    private String tenantId;

    /**
     * 创建人名称
     */
    @TableField("create_user_name")
    protected String createUserName;

    /**
     * 修改人名称
     */
    @TableField("modify_user_name")
    protected String modifyUserName;

}

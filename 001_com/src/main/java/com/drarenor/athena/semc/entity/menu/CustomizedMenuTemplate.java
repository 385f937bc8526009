/*
 * Maps a row of t_customized_menu_template through MyBatis-Plus, with each column field bound to
 * an explicit snake_case column name. portalList and relatedFlag are marked exist = false, so they
 * travel with the object but are never read from or written to the table. Lombok supplies
 * accessors, constructors and a builder, and equals/hashCode skip BaseEntity state because
 * callSuper is false.
 */
package com.drarenor.athena.semc.entity.menu;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * 自定义菜单模板表
 * </p>
 */
@TableName("t_customized_menu_template")
@Data
@EqualsAndHashCode(callSuper = false)
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class CustomizedMenuTemplate extends BaseEntity<CustomizedMenuTemplate> implements Serializable {

    /**
     * The serialization id is fixed, so serialized instances stay readable while the fields stay
     * compatible; changing it makes older serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = -84813003997289290L;

    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 模板名称
     */
    @TableField("template_name")
    private String templateName;

    /**
     * 模板繁体名称
     */
    @TableField("template_name_tw")
    private String templateNameTw;

    /**
     * 模板描述
     */
    @TableField("template_desc")
    private String templateDesc;

    /**
     * 模板状态：启用状态/关闭状态
     */
    @TableField("template_status")
    private Integer templateStatus;

    /**
     * 模板作用域：0-非全员适用；1-全员适用；
     */
    @TableField("general_flag")
    private Integer generalFlag;

    /**
     * 系统所属菜单标记
     */
    @TableField("system_menu_flag")
    private Integer systemMenuFlag;

    /**
     * 创建人
     */
    @TableField("create_user_name")
    private String createUserName;

    /**
     * 修改人
     */
    @TableField("modify_user_name")
    private String modifyUserName;

    /**
     * 模块权限属性
     */
    @TableField(exist = false)
    private List<String> portalList;

    /**
     * 模块权限与租户职能相关性
     */
    @TableField(exist = false)
    private Boolean relatedFlag = Boolean.FALSE;
}

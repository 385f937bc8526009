/*
 * Maps one row of the t_customized_menu table through MyBatis-Plus annotations, binding each field
 * to its named column except preLabelDataType, which is marked exist = false and so is held only
 * in memory and never read from or written to the table. Lombok generates the getters, setters,
 * all-args and no-args constructors and a builder, and equals/hashCode that ignore the BaseEntity
 * fields. The field level is stored in column menu_level, and the capitalised field AppCode still
 * gets getAppCode/setAppCode accessors, which the response mapper calls.
 */
package com.drarenor.athena.semc.entity.menu;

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

/**
 * <p>
 * 作业的自定义菜单
 * </p>
 */
@Data
@TableName("t_customized_menu")
@AllArgsConstructor
@NoArgsConstructor
@Builder
@EqualsAndHashCode(callSuper = false)
public class CustomizedMenuWork extends BaseEntity<CustomizedMenuWork> implements Serializable {

	/**
	 * Keeping this value fixed keeps serialized instances readable across rebuilds; changing it
	 * makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = -19210737024095755L;
	/**
	 * 主键id
	 */
	@TableId
	private Long id;

	/**
	 * 模板id
	 */
	@TableField("template_id")
	private Long templateId;

	/**
	 * 菜单图标
	 */
	@TableField("menu_icon")
	private String menuIcon;

	/**
	 * 菜单名称
	 */
	@TableField("menu_name")
	private String menuName;

	/**
	 * 原始名称
	 */
	@TableField("original_name")
	private String originalName;

	/**
	 * 繁体名称
	 */
	@TableField("menu_name_tw")
	private String menuNameTw;

	/**
	 * 菜单类型
	 */
	@TableField("menu_type")
	private Integer menuType;

	/**
	 * 标签id
	 */
	@TableField("menu_label_id")
	private Long menuLabelId;

	/**
	 * 标签类型
	 */
	@TableField("menu_label_type")
	private Integer menuLabelType;

	/**
	 * 作业编号
	 */
	@TableField("app_code")
	private String AppCode;


	/**
	 * 节点配置项
	 */
	@TableField("work_config")
	private String workConfig;

	/**
	 * 层级
	 */
	@TableField("menu_level")
	private Integer level;

	/**
	 * 排序
	 */
	@TableField("menu_order")
	private Integer menuOrder;

	/**
	 * 父节点id
	 */
	@TableField("parent_id")
	private Long parentId;

	/**
	 * 父节点名称
	 */
	@TableField("parent_name")
	private String parentName;

	/**
	 * 租户id
	 */
	@TableField("tenant_id")
	private String tenantId;

	/**
	 * pre标签的数据类型，不映射数据库字段
	 */
	@TableField(exist = false)
	private Integer preLabelDataType;

}

/*
 * Maps each row of table t_manage_menu to a platform menu entry through MyBatis-Plus, with Lombok
 * generating accessors, a builder and both constructors. An entry holds its key, its type, names
 * in three languages, links to its parent by id and by key, route and outside-link settings,
 * several integer flags and a tenant id. childrenList is kept only in memory, so entries can be
 * nested as a tree.
 */
package com.drarenor.athena.semc.entity.menu.manage;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 平台菜单管理表
 **/
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("t_manage_menu")
public class ManageMenu extends BaseEntity<ManageMenuAuth> implements Serializable {


	/**
	 * Changing this value makes ManageMenu objects serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 521868852629055983L;

	/**
     * ID
     */
	@TableId(type = IdType.AUTO)
	private Long id;

	/**
	 * 菜单标识
	 */
	@NotBlank(message = "the menuKey can not be null")
	private String menuKey;

	/**
	 * 菜单类型
	 */
	private Integer menuType;

	/**
	 * 菜单名称cn
	 */
	private String menuNameCn;

	/**
	 * 菜单名称tw
	 */
	private String menuNameTw;

	/**
	 * 菜单名称us
	 */
	private String menuNameUs;

	/**
	 * 父级ID
	 */
	private Long parentId;

	/**
	 * 父级菜单标识
	 */
	private String parentMenuKey;
	/**
	 * 菜单图标
	 */
	private String menuIcon;

	/**
	 * 路由标题
	 */
	private String routeTitle;

	/**
	 * 路由名称
	 */
	private String routeKey;

	/**
	 * 路由地址
	 */
	private String routePath;

	/**
	 * 路由重定向
	 */
	private String routeRedirect;

	/**
	 * 打开方式
	 */
	private Integer openType;

	/**
	 * 扩展参数
	 */
	private String extendParams;

	/**
	 * 外链地址
	 */
	private String outsideLinkUrl;

	/**
	 * 菜单排序
	 */
	private Integer menuSort;

	/**
	 * 缓存标记
	 */
	private Integer cachedFlag;

	/**
	 * 可见标记
	 */
	private Integer visibleFlag;

	/**
	 * 二级页面标记
	 */
	private Integer secondPageFlag;

	/**
	 * 是否禁用
	 */
	private Integer disabledFlag;

	/**
	 * 所属环境标记
	 */
	private Integer belongingEnvironmentFlag;

	/**
	 * 所属用户
	 */
	private String belongingUsers;

	/**
	 * 备注
	 */
	private String remark;

	/**
	 * 拓展字段1
	 */
	private String extendFieldOne;

	/**
	 * 拓展字段2
	 */
	private String extendFieldTwo;

	/**
	 * 拓展字段3
	 */
	private String extendFieldThird;

	/**
	 * 租户ID
	 */
	private String tenantId;

	/**
	 * IGNORED makes MyBatis-Plus write this column in every update even when it is null, so a null
	 * version clears the stored value instead of being skipped.
	 */
	@TableField(value = "version",updateStrategy = FieldStrategy.IGNORED)
	private String version;

	/**
	 * 是否只允许出现在预置区
	 */
	private Integer onlyPreArea;


	/**
	 * Not a column, so it is left out of generated SQL; it holds nested child menus, and stays
	 * null unless set.
	 */
	@TableField(exist = false)
	private List<ManageMenu> childrenList;

}

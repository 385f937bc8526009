/*
 * Maps a row of semc_biz_obj_common_use, which records a business object (id, type and subtype) as
 * commonly used within a tenant. Lombok generates the accessors, constructors and builder.
 */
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
 * 常用表
 *
 */

@Data
@TableName("semc_biz_obj_common_use")
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class BizObjCommonUse extends BaseEntity<BizObjCommonUse> implements Serializable {

	/**
	 * Pins the serialized form's version so stored instances stay readable across compatible field
	 * changes.
	 */
	private static final long serialVersionUID = -7339463249498368114L;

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
	 * 租户id
	 */
	@TableField("tenant_id")
	private String tenantId;
}

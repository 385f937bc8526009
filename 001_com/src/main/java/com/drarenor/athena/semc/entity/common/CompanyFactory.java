/*
 * Maps a row of t_company_factory, which pairs a company code with a factory code for a tenant and
 * an application code. Bean Validation limits the string lengths, while appCode has no limit.
 */
package com.drarenor.athena.semc.entity.common;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Length;

/**
 * 公司与工厂
 *
 */
@Data
@TableName("t_company_factory")
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class CompanyFactory extends BaseEntity<CompanyFactory> implements Serializable {
	@TableId(type = IdType.AUTO)
	@NotNull(message = "[主键ID]不能为空")
	private Long id;
	/**
	 * 公司代码值
	 */
	@Size(max = 512, message = "编码长度不能超过512")
	@Length(max = 512, message = "编码长度不能超过512")
	private String company;
	/**
	 * 工厂代码值
	 */
	@Size(max = 512, message = "编码长度不能超过512")
	@Length(max = 512, message = "编码长度不能超过512")
	private String factory;
	/**
	 * 租户id
	 */
	@Size(max = 128, message = "编码长度不能超过128")
	@Length(max = 128, message = "编码长度不能超过128")
	private String tenantId;
	/**
	 * 应用代码
	 */
	private String appCode;
}

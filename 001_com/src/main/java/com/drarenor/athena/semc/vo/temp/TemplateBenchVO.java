/*
 * Holds a template's fields, the creator and modifier names, and attached lists of sub-tenants,
 * groups and lanes; @AutoMapper generates the mapping to TemplateInfo, not to TemplateBench.
 */
package com.drarenor.athena.semc.vo.temp;

import com.drarenor.athena.semc.entity.base.BaseEntity;
import com.drarenor.athena.semc.entity.temp.TemplateBench;
import com.drarenor.athena.semc.entity.temp.TemplateInfo;

import io.github.linpeilie.annotations.AutoMapper;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.List;

/**
 * Equals and hashCode use only the fields declared in this class and skip those inherited from
 * BaseEntity.
 */
@Data
@AutoMapper(target = TemplateInfo.class)
@EqualsAndHashCode(callSuper = false)
public class TemplateBenchVO extends BaseEntity<TemplateBenchVO> implements Serializable {
	/**
	 * 模板编号id
	 */
	private Long id;

	/**
	 * 模板id
	 * */
	private Long templateId;

	/**
	 * 模板编号
	 * */
	private String templateNo;

	/**
	 * 模板排序
	 * */
	private Integer templateSort;


	/***
	 * 模板名称
	 * */
	private String templateName;

	/**
	 * 模板描述
	 * */
	private String templateDesc;


	/**
	 *模板状态
	 */
	private Integer status;


	/**
	 *模板类型
	 */
	private Integer templateType;

	/**
	 * 模板子类型
	 */
	private Integer subType;

	/**
	 * 租户
	 * */
	private String	tenantId;

	/**
	 * 创建人名称
	 */
	protected String createUserName;

	/**
	 * 修改人名称
	 */
	protected String modifyUserName;


	private List<TemplateTenantVO> subTenantList;

	private List<TemplateTenantGroupVO> groupList;

	/**
	 * Lanes are kept as TemplateBench entities, while the two lists above hold VO types.
	 */
	private List<TemplateBench> laneList;




}

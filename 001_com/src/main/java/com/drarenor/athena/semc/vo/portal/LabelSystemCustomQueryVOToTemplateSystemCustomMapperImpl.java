/*
 * Copies a LabelSystemCustomQueryVO into a TemplateSystemCustom as a Spring bean that implements
 * the mapper interface. It either builds a new template or fills one the caller passes in. Both
 * paths copy the same fifteen properties, including id and audit fields. Link URL is not among
 * them.
 */
package com.drarenor.athena.semc.vo.portal;

import com.drarenor.athena.semc.entity.temp.TemplateSystemCustom;

import org.springframework.stereotype.Component;

@Component
public class LabelSystemCustomQueryVOToTemplateSystemCustomMapperImpl
		implements LabelSystemCustomQueryVOToTemplateSystemCustomMapper {

	@Override
	public TemplateSystemCustom convert(LabelSystemCustomQueryVO arg0) {
		if (arg0 == null) {
			return null;
		}

		TemplateSystemCustom templateSystemCustom = new TemplateSystemCustom();

		templateSystemCustom.setCreateTime(arg0.getCreateTime());
		templateSystemCustom.setModifyTime(arg0.getModifyTime());
		templateSystemCustom.setCreateUserId(arg0.getCreateUserId());
		templateSystemCustom.setModifyUserId(arg0.getModifyUserId());
		templateSystemCustom.setId(arg0.getId());
		templateSystemCustom.setNameZh(arg0.getNameZh());
		templateSystemCustom.setNameUs(arg0.getNameUs());
		templateSystemCustom.setIcon(arg0.getIcon());
		templateSystemCustom.setClassicsIcon(arg0.getClassicsIcon());
		templateSystemCustom.setDataCategory(arg0.getDataCategory());
		templateSystemCustom.setShowType(arg0.getShowType());
		templateSystemCustom.setValidStatus(arg0.getValidStatus());
		templateSystemCustom.setRemark(arg0.getRemark());
		templateSystemCustom.setCreateUserName(arg0.getCreateUserName());
		templateSystemCustom.setModifyUserName(arg0.getModifyUserName());

		return templateSystemCustom;
	}

	@Override
	public TemplateSystemCustom convert(LabelSystemCustomQueryVO arg0, TemplateSystemCustom arg1) {
		if (arg0 == null) {
			return arg1;
		}

		arg1.setCreateTime(arg0.getCreateTime());
		arg1.setModifyTime(arg0.getModifyTime());
		arg1.setCreateUserId(arg0.getCreateUserId());
		arg1.setModifyUserId(arg0.getModifyUserId());
		arg1.setId(arg0.getId());
		arg1.setNameZh(arg0.getNameZh());
		arg1.setNameUs(arg0.getNameUs());
		arg1.setIcon(arg0.getIcon());
		arg1.setClassicsIcon(arg0.getClassicsIcon());
		arg1.setDataCategory(arg0.getDataCategory());
		arg1.setShowType(arg0.getShowType());
		arg1.setValidStatus(arg0.getValidStatus());
		arg1.setRemark(arg0.getRemark());
		arg1.setCreateUserName(arg0.getCreateUserName());
		arg1.setModifyUserName(arg0.getModifyUserName());

		return arg1;
	}
}

/*
 * Copies a LabelSystemCustomQueryVO into a LabelSystemCustom entity as a Spring bean that
 * implements the mapper interface. One convert builds a new entity, and the other writes into an
 * entity the caller passes in. Both copy the same sixteen properties, id and audit fields
 * included.
 */
package com.drarenor.athena.semc.vo.portal;

import com.drarenor.athena.semc.entity.portal.LabelSystemCustom;

import org.springframework.stereotype.Component;

@Component
public class LabelSystemCustomQueryVOToLabelSystemCustomMapperImpl
		implements LabelSystemCustomQueryVOToLabelSystemCustomMapper {

	@Override
	public LabelSystemCustom convert(LabelSystemCustomQueryVO arg0) {
		if (arg0 == null) {
			return null;
		}

		LabelSystemCustom labelSystemCustom = new LabelSystemCustom();

		labelSystemCustom.setCreateTime(arg0.getCreateTime());
		labelSystemCustom.setModifyTime(arg0.getModifyTime());
		labelSystemCustom.setCreateUserId(arg0.getCreateUserId());
		labelSystemCustom.setModifyUserId(arg0.getModifyUserId());
		labelSystemCustom.setId(arg0.getId());
		labelSystemCustom.setNameZh(arg0.getNameZh());
		labelSystemCustom.setNameUs(arg0.getNameUs());
		labelSystemCustom.setIcon(arg0.getIcon());
		labelSystemCustom.setClassicsIcon(arg0.getClassicsIcon());
		labelSystemCustom.setDataCategory(arg0.getDataCategory());
		labelSystemCustom.setLinkUrl(arg0.getLinkUrl());
		labelSystemCustom.setShowType(arg0.getShowType());
		labelSystemCustom.setValidStatus(arg0.getValidStatus());
		labelSystemCustom.setRemark(arg0.getRemark());
		labelSystemCustom.setCreateUserName(arg0.getCreateUserName());
		labelSystemCustom.setModifyUserName(arg0.getModifyUserName());

		return labelSystemCustom;
	}

	@Override
	public LabelSystemCustom convert(LabelSystemCustomQueryVO arg0, LabelSystemCustom arg1) {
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
		arg1.setLinkUrl(arg0.getLinkUrl());
		arg1.setShowType(arg0.getShowType());
		arg1.setValidStatus(arg0.getValidStatus());
		arg1.setRemark(arg0.getRemark());
		arg1.setCreateUserName(arg0.getCreateUserName());
		arg1.setModifyUserName(arg0.getModifyUserName());

		return arg1;
	}
}

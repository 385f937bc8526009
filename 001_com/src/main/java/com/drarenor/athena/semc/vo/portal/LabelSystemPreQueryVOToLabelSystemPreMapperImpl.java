/*
 * Copies a LabelSystemPreQueryVO into a LabelSystemPre entity as the Spring bean for that mapper
 * interface. It either creates a new entity or updates one the caller passes in. Both paths copy
 * the same thirteen properties, including id, the enable and data flags, and the audit fields.
 */
package com.drarenor.athena.semc.vo.portal;

import com.drarenor.athena.semc.entity.portal.LabelSystemPre;

import org.springframework.stereotype.Component;

@Component
public class LabelSystemPreQueryVOToLabelSystemPreMapperImpl
		implements LabelSystemPreQueryVOToLabelSystemPreMapper {

	@Override
	public LabelSystemPre convert(LabelSystemPreQueryVO arg0) {
		if (arg0 == null) {
			return null;
		}

		LabelSystemPre labelSystemPre = new LabelSystemPre();

		labelSystemPre.setCreateTime(arg0.getCreateTime());
		labelSystemPre.setModifyTime(arg0.getModifyTime());
		labelSystemPre.setCreateUserId(arg0.getCreateUserId());
		labelSystemPre.setModifyUserId(arg0.getModifyUserId());
		labelSystemPre.setId(arg0.getId());
		labelSystemPre.setName(arg0.getName());
		labelSystemPre.setDataCategory(arg0.getDataCategory());
		labelSystemPre.setDataType(arg0.getDataType());
		labelSystemPre.setValidStatus(arg0.getValidStatus());
		labelSystemPre.setIsEnableTrue(arg0.getIsEnableTrue());
		labelSystemPre.setIsUseData(arg0.getIsUseData());
		labelSystemPre.setCreateUserName(arg0.getCreateUserName());
		labelSystemPre.setModifyUserName(arg0.getModifyUserName());

		return labelSystemPre;
	}

	@Override
	public LabelSystemPre convert(LabelSystemPreQueryVO arg0, LabelSystemPre arg1) {
		if (arg0 == null) {
			return arg1;
		}

		arg1.setCreateTime(arg0.getCreateTime());
		arg1.setModifyTime(arg0.getModifyTime());
		arg1.setCreateUserId(arg0.getCreateUserId());
		arg1.setModifyUserId(arg0.getModifyUserId());
		arg1.setId(arg0.getId());
		arg1.setName(arg0.getName());
		arg1.setDataCategory(arg0.getDataCategory());
		arg1.setDataType(arg0.getDataType());
		arg1.setValidStatus(arg0.getValidStatus());
		arg1.setIsEnableTrue(arg0.getIsEnableTrue());
		arg1.setIsUseData(arg0.getIsUseData());
		arg1.setCreateUserName(arg0.getCreateUserName());
		arg1.setModifyUserName(arg0.getModifyUserName());

		return arg1;
	}
}

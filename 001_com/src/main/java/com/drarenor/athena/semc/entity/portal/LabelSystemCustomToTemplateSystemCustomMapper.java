/*
 * Declares the LabelSystemCustom to TemplateSystemCustom conversion as a BaseMapper contract,
 * implemented by LabelSystemCustomToTemplateSystemCustomMapperImpl. It only carries mapper
 * configuration and has no methods of its own.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.dto.portal.LabelSystemCustomSaveReqToLabelSystemCustomMapper;
import com.drarenor.athena.semc.dto.portal.LabelSystemCustomSaveReqToTemplateSystemCustomMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemCustom;
import com.drarenor.athena.semc.entity.temp.TemplateSystemCustomToLabelSystemCustomMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemCustomToLabelSystemCustomQueryVOMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemCustomToLabelSystemCustomSaveReqMapper;
import com.drarenor.athena.semc.vo.portal.LabelSystemCustomQueryVOToLabelSystemCustomMapper;
import com.drarenor.athena.semc.vo.portal.LabelSystemCustomQueryVOToTemplateSystemCustomMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * Under the AutoMapperConfig__199 settings, the uses list makes nine sibling mappers available.
 * They cover conversions among LabelSystemCustom, TemplateSystemCustom, the save request and the
 * query view, so MapStruct can hand nested conversions to them.
 */
@Mapper(config = AutoMapperConfig__199.class, uses = {LabelSystemCustomQueryVOToTemplateSystemCustomMapper.class, LabelSystemCustomSaveReqToTemplateSystemCustomMapper.class, TemplateSystemCustomToLabelSystemCustomQueryVOMapper.class, TemplateSystemCustomToLabelSystemCustomSaveReqMapper.class, TemplateSystemCustomToLabelSystemCustomMapper.class, LabelSystemCustomQueryVOToLabelSystemCustomMapper.class, LabelSystemCustomSaveReqToLabelSystemCustomMapper.class, LabelSystemCustomToLabelSystemCustomQueryVOMapper.class, LabelSystemCustomToLabelSystemCustomSaveReqMapper.class})
public interface LabelSystemCustomToTemplateSystemCustomMapper
    extends BaseMapper<LabelSystemCustom, TemplateSystemCustom> {
}

/*
 * Declares the MapStruct mapper contract from TemplateSystemCustom to the query view object
 * LabelSystemCustomQueryVO, inheriting both convert overloads from BaseMapper. The Spring
 * component alongside implements it.
 */
package com.drarenor.athena.semc.entity.temp;

import com.drarenor.athena.semc.dto.portal.LabelSystemCustomSaveReqToTemplateSystemCustomMapper;
import com.drarenor.athena.semc.entity.portal.LabelSystemCustomToLabelSystemCustomQueryVOMapper;
import com.drarenor.athena.semc.entity.portal.LabelSystemCustomToTemplateSystemCustomMapper;
import com.drarenor.athena.semc.vo.portal.LabelSystemCustomQueryVO;
import com.drarenor.athena.semc.vo.portal.LabelSystemCustomQueryVOToLabelSystemCustomMapper;
import com.drarenor.athena.semc.vo.portal.LabelSystemCustomQueryVOToTemplateSystemCustomMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The uses list names the related label, query VO, save-request and template mappers, so MapStruct
 * can delegate nested conversions to them. The imports array stays empty.
 */
@Mapper(config = AutoMapperConfig__199.class, uses = {LabelSystemCustomQueryVOToLabelSystemCustomMapper.class,
        LabelSystemCustomToLabelSystemCustomQueryVOMapper.class,
        TemplateSystemCustomToLabelSystemCustomMapper.class,
        LabelSystemCustomQueryVOToTemplateSystemCustomMapper.class,
        LabelSystemCustomSaveReqToTemplateSystemCustomMapper.class,
        LabelSystemCustomToTemplateSystemCustomMapper.class,
        TemplateSystemCustomToLabelSystemCustomSaveReqMapper.class}, imports = {
})
public interface TemplateSystemCustomToLabelSystemCustomQueryVOMapper extends BaseMapper<TemplateSystemCustom, LabelSystemCustomQueryVO> {
}

/*
 * Declares a MapStruct mapper that turns a TemplateSystemCustom into a LabelSystemCustomSaveReq,
 * with the two convert methods taken from BaseMapper and its settings from the shared
 * AutoMapperConfig__199 configuration.
 */
package com.drarenor.athena.semc.entity.temp;

import com.drarenor.athena.semc.dto.portal.LabelSystemCustomSaveReq;
import com.drarenor.athena.semc.dto.portal.LabelSystemCustomSaveReqToLabelSystemCustomMapper;
import com.drarenor.athena.semc.dto.portal.LabelSystemCustomSaveReqToTemplateSystemCustomMapper;
import com.drarenor.athena.semc.entity.portal.LabelSystemCustomToLabelSystemCustomSaveReqMapper;
import com.drarenor.athena.semc.entity.portal.LabelSystemCustomToTemplateSystemCustomMapper;
import com.drarenor.athena.semc.vo.portal.LabelSystemCustomQueryVOToTemplateSystemCustomMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The uses list makes these sibling mappers available to the generated implementation for nested
 * conversions, though the implementation below copies fields directly and calls none of them.
 */
@Mapper(config = AutoMapperConfig__199.class,
        uses = {LabelSystemCustomSaveReqToLabelSystemCustomMapper.class, LabelSystemCustomToLabelSystemCustomSaveReqMapper.class, TemplateSystemCustomToLabelSystemCustomMapper.class, LabelSystemCustomQueryVOToTemplateSystemCustomMapper.class,
                LabelSystemCustomSaveReqToTemplateSystemCustomMapper.class, LabelSystemCustomToTemplateSystemCustomMapper.class, TemplateSystemCustomToLabelSystemCustomQueryVOMapper.class})
public interface TemplateSystemCustomToLabelSystemCustomSaveReqMapper extends BaseMapper<TemplateSystemCustom, LabelSystemCustomSaveReq> {
}

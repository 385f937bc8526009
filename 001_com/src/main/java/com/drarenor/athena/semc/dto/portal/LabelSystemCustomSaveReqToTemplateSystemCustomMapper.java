/*
 * Declares the MapStruct contract that converts a LabelSystemCustomSaveReq into a
 * TemplateSystemCustom, the template-side counterpart of the LabelSystemCustom mapper.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.LabelSystemCustomToLabelSystemCustomSaveReqMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemCustom;
import com.drarenor.athena.semc.entity.temp.TemplateSystemCustomToLabelSystemCustomSaveReqMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The listed mappers are available for nested conversions, and AutoMapperConfig__199 supplies the
 * shared settings.
 */
@Mapper(
    config = AutoMapperConfig__199.class,
    uses = {LabelSystemCustomSaveReqToLabelSystemCustomMapper.class, LabelSystemCustomToLabelSystemCustomSaveReqMapper.class, TemplateSystemCustomToLabelSystemCustomSaveReqMapper.class},
    imports = {}
)
public interface LabelSystemCustomSaveReqToTemplateSystemCustomMapper extends BaseMapper<LabelSystemCustomSaveReq, TemplateSystemCustom> {
}

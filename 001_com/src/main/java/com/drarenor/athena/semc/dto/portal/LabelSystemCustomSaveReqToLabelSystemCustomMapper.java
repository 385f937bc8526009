/*
 * Declares the MapStruct contract that converts a whole LabelSystemCustomSaveReq into a
 * LabelSystemCustom entity, inheriting BaseMapper's convert methods for new and existing targets.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.LabelSystemCustom;
import com.drarenor.athena.semc.entity.portal.LabelSystemCustomToLabelSystemCustomSaveReqMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemCustomToLabelSystemCustomSaveReqMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The uses list lets MapStruct reach the template mapper and both reverse mappers when nested
 * conversions arise.
 */
@Mapper(
    config = AutoMapperConfig__199.class,
    uses = {LabelSystemCustomSaveReqToTemplateSystemCustomMapper.class, LabelSystemCustomToLabelSystemCustomSaveReqMapper.class, TemplateSystemCustomToLabelSystemCustomSaveReqMapper.class},
    imports = {}
)
public interface LabelSystemCustomSaveReqToLabelSystemCustomMapper extends BaseMapper<LabelSystemCustomSaveReq, LabelSystemCustom> {
}

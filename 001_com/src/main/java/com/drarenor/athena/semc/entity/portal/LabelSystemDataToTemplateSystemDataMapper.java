/*
 * Declares the MapStruct mapper that converts a LabelSystemData entity into a TemplateSystemData,
 * taking its convert methods from the BaseMapper contract.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.dto.portal.LabelSystemDataDtoToLabelSystemDataMapper;
import com.drarenor.athena.semc.dto.portal.LabelSystemDataDtoToTemplateSystemDataMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemData;
import com.drarenor.athena.semc.entity.temp.TemplateSystemDataToLabelSystemDataDtoMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemDataToLabelSystemDataMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The uses list matches the DTO mapper's, with that mapper listed in place of this one. This lets
 * either mapper hand nested conversions to the other.
 */
@Mapper(config = AutoMapperConfig__199.class, uses = {LabelSystemDataDtoToTemplateSystemDataMapper.class, TemplateSystemDataToLabelSystemDataDtoMapper.class, TemplateSystemDataToLabelSystemDataMapper.class, LabelSystemDataDtoToLabelSystemDataMapper.class, LabelSystemDataToLabelSystemDataDtoMapper.class}, imports = {})
public interface LabelSystemDataToTemplateSystemDataMapper extends BaseMapper<LabelSystemData, TemplateSystemData> {
}

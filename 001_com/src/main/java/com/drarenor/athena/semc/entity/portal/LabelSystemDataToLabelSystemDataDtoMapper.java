/*
 * Declares the MapStruct mapper that turns a LabelSystemData entity into a LabelSystemDataDto,
 * taking its convert methods from the BaseMapper contract.
 * LabelSystemDataToLabelSystemDataDtoMapperImpl carries the field-by-field body.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.dto.portal.LabelSystemDataDto;
import com.drarenor.athena.semc.dto.portal.LabelSystemDataDtoToLabelSystemDataMapper;
import com.drarenor.athena.semc.dto.portal.LabelSystemDataDtoToTemplateSystemDataMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemDataToLabelSystemDataDtoMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemDataToLabelSystemDataMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * Shared settings come from AutoMapperConfig__199. The uses list names the sibling label, DTO and
 * template mappers so MapStruct can hand off to them when a property needs another conversion.
 */
@Mapper(config = AutoMapperConfig__199.class, uses = {LabelSystemDataDtoToTemplateSystemDataMapper.class, TemplateSystemDataToLabelSystemDataDtoMapper.class, TemplateSystemDataToLabelSystemDataMapper.class, LabelSystemDataDtoToLabelSystemDataMapper.class, LabelSystemDataToTemplateSystemDataMapper.class}, imports = {})
public interface LabelSystemDataToLabelSystemDataDtoMapper extends BaseMapper<LabelSystemData, LabelSystemDataDto> {
}

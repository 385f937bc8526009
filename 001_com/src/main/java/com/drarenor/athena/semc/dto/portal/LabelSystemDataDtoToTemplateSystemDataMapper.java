/*
 * Declares the conversion from LabelSystemDataDto to TemplateSystemData as a MapStruct mapper
 * built on BaseMapper, pairing with the LabelSystemData mapper so one DTO can fill either kind of
 * record.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.LabelSystemDataToLabelSystemDataDtoMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemData;
import com.drarenor.athena.semc.entity.temp.TemplateSystemDataToLabelSystemDataDtoMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * Shares AutoMapperConfig__199 with the sibling mappers, and its uses list names the other three
 * converters between these types.
 */
@Mapper(
    config = AutoMapperConfig__199.class,
    uses = {LabelSystemDataDtoToLabelSystemDataMapper.class, LabelSystemDataToLabelSystemDataDtoMapper.class, TemplateSystemDataToLabelSystemDataDtoMapper.class}
)
public interface LabelSystemDataDtoToTemplateSystemDataMapper extends BaseMapper<LabelSystemDataDto, TemplateSystemData> {
}

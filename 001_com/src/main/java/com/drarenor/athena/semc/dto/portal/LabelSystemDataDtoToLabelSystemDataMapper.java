/*
 * Declares the conversion from LabelSystemDataDto to LabelSystemData as a MapStruct mapper built
 * on BaseMapper, so callers get the two convert methods that the matching Impl class provides.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.LabelSystemData;
import com.drarenor.athena.semc.entity.portal.LabelSystemDataToLabelSystemDataDtoMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemDataToLabelSystemDataDtoMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * Settings come from AutoMapperConfig__199, and the uses list lets this mapper call the other DTO,
 * LabelSystemData and TemplateSystemData converters.
 */
@Mapper(
    config = AutoMapperConfig__199.class,
    uses = {LabelSystemDataDtoToTemplateSystemDataMapper.class, LabelSystemDataToLabelSystemDataDtoMapper.class, TemplateSystemDataToLabelSystemDataDtoMapper.class}
)
public interface LabelSystemDataDtoToLabelSystemDataMapper extends BaseMapper<LabelSystemDataDto, LabelSystemData> {
}

/*
 * MapStruct mapper declared through the auto-mapper library's BaseMapper, converting
 * TemplateSystemData into LabelSystemDataDto.
 */
package com.drarenor.athena.semc.entity.temp;

import com.drarenor.athena.semc.dto.portal.LabelSystemDataDto;
import com.drarenor.athena.semc.dto.portal.LabelSystemDataDtoToLabelSystemDataMapper;
import com.drarenor.athena.semc.dto.portal.LabelSystemDataDtoToTemplateSystemDataMapper;
import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;
import org.mapstruct.Mapper;

/**
 * The uses list lets the generated code call these two mappers wherever a property needs a
 * conversion they provide.
 */
@Mapper(config = AutoMapperConfig__199.class, uses = {LabelSystemDataDtoToTemplateSystemDataMapper.class, LabelSystemDataDtoToLabelSystemDataMapper.class})
public interface TemplateSystemDataToLabelSystemDataDtoMapper extends BaseMapper<TemplateSystemData, LabelSystemDataDto> {
}

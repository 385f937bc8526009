/*
 * MapStruct mapper declared through the auto-mapper library's BaseMapper, converting
 * TemplateSystemData into the LabelSystemData entity.
 */
package com.drarenor.athena.semc.entity.temp;

import com.drarenor.athena.semc.entity.portal.LabelSystemData;
import com.drarenor.athena.semc.entity.portal.LabelSystemDataToLabelSystemDataDtoMapper;
import com.drarenor.athena.semc.entity.portal.LabelSystemDataToTemplateSystemDataMapper;
import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;
import org.mapstruct.Mapper;

/**
 * The generated implementation may call the listed LabelSystemData mappers when a property needs a
 * conversion they provide.
 */
@Mapper(config = AutoMapperConfig__199.class, uses = {LabelSystemDataToTemplateSystemDataMapper.class, LabelSystemDataToLabelSystemDataDtoMapper.class})
public interface TemplateSystemDataToLabelSystemDataMapper extends BaseMapper<TemplateSystemData, LabelSystemData> {
}

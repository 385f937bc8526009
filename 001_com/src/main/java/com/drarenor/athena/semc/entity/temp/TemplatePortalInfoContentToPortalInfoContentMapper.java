/*
 * Declares the MapStruct conversion from a template portal content record to a portal content
 * record, inheriting both convert forms from BaseMapper and naming the reverse content mapper as a
 * helper.
 */
package com.drarenor.athena.semc.entity.temp;

import com.drarenor.athena.semc.entity.portal.PortalInfoContent;
import com.drarenor.athena.semc.entity.portal.PortalInfoContentToTemplatePortalInfoContentMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class, imports = {}, uses = PortalInfoContentToTemplatePortalInfoContentMapper.class)
public interface TemplatePortalInfoContentToPortalInfoContentMapper extends BaseMapper<TemplatePortalInfoContent, PortalInfoContent> {

}

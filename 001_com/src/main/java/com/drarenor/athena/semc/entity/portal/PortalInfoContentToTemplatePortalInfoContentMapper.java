/*
 * Declares the MapStruct mapping from PortalInfoContent to TemplatePortalInfoContent, with convert
 * methods inherited from BaseMapper.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.entity.temp.TemplatePortalInfoContent;
import com.drarenor.athena.semc.entity.temp.TemplatePortalInfoContentToPortalInfoContentMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The reverse template-to-content mapper is listed so its methods are available here.
 */
@Mapper(
    config = AutoMapperConfig__199.class,
    imports = {
        
    },
    uses = {
        TemplatePortalInfoContentToPortalInfoContentMapper.class
    }
)
public interface PortalInfoContentToTemplatePortalInfoContentMapper extends BaseMapper<PortalInfoContent, TemplatePortalInfoContent> {
}

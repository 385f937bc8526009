/*
 * MapStruct mapper interface for turning a TemplatePortalVO into a TemplatePortalInfo. The convert
 * signatures come from BaseMapper, and the shared settings come from AutoMapperConfig__199.
 * TemplatePortalVOToTemplatePortalInfoMapperImpl implements it.
 */
package com.drarenor.athena.semc.vo.temp;

import com.drarenor.athena.semc.entity.portal.PortalInfoContentToTemplatePortalInfoContentMapper;
import com.drarenor.athena.semc.entity.temp.TemplatePortalInfo;
import com.drarenor.athena.semc.entity.temp.TemplatePortalInfoContentToPortalInfoContentMapper;
import com.drarenor.athena.semc.entity.temp.TemplatePortalInfoToTemplatePortalVOMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The mappers listed in uses can be called for nested conversions. The implementation copies the
 * content list directly because the element types match.
 */
@Mapper(
    config = AutoMapperConfig__199.class,
    uses = {
        TemplatePortalInfoContentToPortalInfoContentMapper.class,
        PortalInfoContentToTemplatePortalInfoContentMapper.class,
        TemplatePortalInfoToTemplatePortalVOMapper.class
    },
    imports = {
    }
)
public interface TemplatePortalVOToTemplatePortalInfoMapper extends BaseMapper<TemplatePortalVO, TemplatePortalInfo> {
}

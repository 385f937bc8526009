/*
 * Declares the MapStruct mapper that turns a PortalInfo into a TemplatePortalInfo, with both
 * convert methods inherited from BaseMapper. The uses list makes the other portal and template
 * mappers available for nested values such as content lists.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.entity.temp.TemplatePortalInfo;
import com.drarenor.athena.semc.entity.temp.TemplatePortalInfoContentToPortalInfoContentMapper;
import com.drarenor.athena.semc.entity.temp.TemplatePortalInfoToPortalInfoMapper;
import com.drarenor.athena.semc.entity.temp.TemplatePortalInfoToTemplatePortalVOMapper;
import com.drarenor.athena.semc.vo.portal.PortalUserAuthRespToPortalInfoMapper;
import com.drarenor.athena.semc.vo.temp.TemplatePortalVOToTemplatePortalInfoMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * AutoMapperConfig__199 supplies the shared mapping settings. The seven mappers in uses are
 * candidates for nested conversions, but the implementation in this package calls only the
 * content-list mapper.
 */
@Mapper(config = AutoMapperConfig__199.class, uses = {TemplatePortalInfoContentToPortalInfoContentMapper.class, PortalInfoContentToTemplatePortalInfoContentMapper.class, TemplatePortalVOToTemplatePortalInfoMapper.class, TemplatePortalInfoToTemplatePortalVOMapper.class, TemplatePortalInfoToPortalInfoMapper.class, PortalUserAuthRespToPortalInfoMapper.class, PortalInfoToPortalUserAuthRespMapper.class})
public interface PortalInfoToTemplatePortalInfoMapper extends BaseMapper<PortalInfo, TemplatePortalInfo> {
}

/*
 * Declares the MapStruct conversion from a template portal to a portal, inheriting the
 * single-object and copy-into-target convert forms from BaseMapper. The uses list names the
 * content mapper that the generated code relies on for the nested content list, alongside the
 * other portal and template mappers.
 */
package com.drarenor.athena.semc.entity.temp;

import com.drarenor.athena.semc.entity.portal.PortalInfo;
import com.drarenor.athena.semc.entity.portal.PortalInfoContentToTemplatePortalInfoContentMapper;
import com.drarenor.athena.semc.entity.portal.PortalInfoToTemplatePortalInfoMapper;
import com.drarenor.athena.semc.vo.temp.TemplatePortalVOToTemplatePortalInfoMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class, imports = {}, uses = {TemplatePortalInfoContentToPortalInfoContentMapper.class, PortalInfoContentToTemplatePortalInfoContentMapper.class,
        TemplatePortalVOToTemplatePortalInfoMapper.class, TemplatePortalInfoToTemplatePortalVOMapper.class,
        PortalInfoToTemplatePortalInfoMapper.class})
public interface TemplatePortalInfoToPortalInfoMapper extends BaseMapper<TemplatePortalInfo, PortalInfo> {

}

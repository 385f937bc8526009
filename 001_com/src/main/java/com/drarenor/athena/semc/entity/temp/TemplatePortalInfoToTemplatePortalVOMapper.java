/*
 * Declares the MapStruct conversion from a template portal entity to its view object
 * TemplatePortalVO, with both convert forms inherited from BaseMapper. The generated
 * implementation copies the content list as is, so the listed helper mappers are available but not
 * called for nested conversion.
 */
package com.drarenor.athena.semc.entity.temp;

import com.drarenor.athena.semc.entity.portal.PortalInfoContentToTemplatePortalInfoContentMapper;
import com.drarenor.athena.semc.entity.portal.PortalInfoToTemplatePortalInfoMapper;
import com.drarenor.athena.semc.vo.temp.TemplatePortalVO;
import com.drarenor.athena.semc.vo.temp.TemplatePortalVOToTemplatePortalInfoMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class, imports = {}, uses = {TemplatePortalInfoContentToPortalInfoContentMapper.class, PortalInfoContentToTemplatePortalInfoContentMapper.class,
        TemplatePortalVOToTemplatePortalInfoMapper.class, TemplatePortalInfoToPortalInfoMapper.class,
        PortalInfoToTemplatePortalInfoMapper.class})
public interface TemplatePortalInfoToTemplatePortalVOMapper extends BaseMapper<TemplatePortalInfo, TemplatePortalVO> {

}

/*
 * Declares the MapStruct mapping from PortalInfo to PortalUserAuthResp, with convert methods
 * inherited from BaseMapper.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.entity.temp.TemplatePortalInfoToPortalInfoMapper;
import com.drarenor.athena.semc.vo.portal.PortalUserAuthResp;
import com.drarenor.athena.semc.vo.portal.PortalUserAuthRespToPortalInfoMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The reverse response mapper and the template and portal mappers in both directions are listed,
 * so their methods are available while this mapping is resolved.
 */
@Mapper(
    config = AutoMapperConfig__199.class,
    imports = {
        
    },
    uses = {
        TemplatePortalInfoToPortalInfoMapper.class,
        PortalUserAuthRespToPortalInfoMapper.class,
        PortalInfoToTemplatePortalInfoMapper.class
    }
)
public interface PortalInfoToPortalUserAuthRespMapper extends BaseMapper<PortalInfo, PortalUserAuthResp> {
}

/*
 * MapStruct mapper for the PortalUserAuthResp-to-PortalInfo direction, with its convert methods
 * inherited from BaseMapper; it takes settings from AutoMapperConfig__199 and may call the
 * reverse-direction mapper.
 */
package com.drarenor.athena.semc.vo.portal;

import com.drarenor.athena.semc.entity.portal.PortalInfo;
import com.drarenor.athena.semc.entity.portal.PortalInfoToPortalUserAuthRespMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class, uses = PortalInfoToPortalUserAuthRespMapper.class, imports = {})
public interface PortalUserAuthRespToPortalInfoMapper extends BaseMapper<PortalUserAuthResp, PortalInfo> {
}

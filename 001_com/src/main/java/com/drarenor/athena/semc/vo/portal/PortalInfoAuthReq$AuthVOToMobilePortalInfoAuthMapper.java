/*
 * Declares the mapper contract from PortalInfoAuthReq.AuthVO to MobilePortalInfoAuth, taking both
 * convert forms from BaseMapper; the Impl class in this package supplies the field copying.
 */
package com.drarenor.athena.semc.vo.portal;

import com.drarenor.athena.semc.entity.mobile.MobilePortalInfoAuth;
import com.drarenor.athena.semc.entity.mobile.MobilePortalInfoAuthToPortalInfoAuthReq$AuthVOMapper;
import com.drarenor.athena.semc.entity.portal.PortalInfoAuthToPortalInfoAuthReq$AuthVOMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The config class holds the shared mapping settings, and uses lists the sibling AuthVO and
 * PortalInfoAuth mappers as available for nested conversions.
 */
@Mapper(
    config = AutoMapperConfig__199.class,
    imports = {},
    uses = {PortalInfoAuthReq$AuthVOToPortalInfoAuthMapper.class, PortalInfoAuthToPortalInfoAuthReq$AuthVOMapper.class, MobilePortalInfoAuthToPortalInfoAuthReq$AuthVOMapper.class}
)
public interface PortalInfoAuthReq$AuthVOToMobilePortalInfoAuthMapper extends BaseMapper<PortalInfoAuthReq.AuthVO, MobilePortalInfoAuth> {
}

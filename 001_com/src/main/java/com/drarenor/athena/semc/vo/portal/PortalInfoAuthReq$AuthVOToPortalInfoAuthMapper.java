/*
 * Declares the mapper contract from PortalInfoAuthReq.AuthVO to PortalInfoAuth through
 * BaseMapper's two convert methods, with the copying done by the matching Impl class.
 */
package com.drarenor.athena.semc.vo.portal;

import com.drarenor.athena.semc.entity.mobile.MobilePortalInfoAuthToPortalInfoAuthReq$AuthVOMapper;
import com.drarenor.athena.semc.entity.portal.PortalInfoAuth;
import com.drarenor.athena.semc.entity.portal.PortalInfoAuthToPortalInfoAuthReq$AuthVOMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The uses list names the mobile AuthVO mapper and both reverse entity mappers, so all of them are
 * available for nested conversions.
 */
@Mapper(
    config = AutoMapperConfig__199.class,
    imports = {},
    uses = {PortalInfoAuthReq$AuthVOToMobilePortalInfoAuthMapper.class, PortalInfoAuthToPortalInfoAuthReq$AuthVOMapper.class, MobilePortalInfoAuthToPortalInfoAuthReq$AuthVOMapper.class}
)
public interface PortalInfoAuthReq$AuthVOToPortalInfoAuthMapper extends BaseMapper<PortalInfoAuthReq.AuthVO, PortalInfoAuth> {
}

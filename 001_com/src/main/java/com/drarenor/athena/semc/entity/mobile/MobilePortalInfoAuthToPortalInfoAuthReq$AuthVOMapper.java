/*
 * Declares a MapStruct mapper from MobilePortalInfoAuth to PortalInfoAuthReq.AuthVO that follows
 * the shared AutoMapperConfig__199 settings. Both convert methods come from BaseMapper and are
 * implemented by the matching Impl bean. The uses list makes the reverse and sibling auth mappers
 * available to MapStruct.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.drarenor.athena.semc.entity.portal.PortalInfoAuthToPortalInfoAuthReq$AuthVOMapper;
import com.drarenor.athena.semc.vo.portal.PortalInfoAuthReq;
import com.drarenor.athena.semc.vo.portal.PortalInfoAuthReq$AuthVOToMobilePortalInfoAuthMapper;
import com.drarenor.athena.semc.vo.portal.PortalInfoAuthReq$AuthVOToPortalInfoAuthMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(
    config = AutoMapperConfig__199.class,
    uses = {PortalInfoAuthReq$AuthVOToPortalInfoAuthMapper.class, PortalInfoAuthToPortalInfoAuthReq$AuthVOMapper.class, PortalInfoAuthReq$AuthVOToMobilePortalInfoAuthMapper.class}
)
public interface MobilePortalInfoAuthToPortalInfoAuthReq$AuthVOMapper extends BaseMapper<MobilePortalInfoAuth, PortalInfoAuthReq.AuthVO> {
}

/*
 * Declares the MapStruct mapping from the PortalInfoAuth entity to PortalInfoAuthReq.AuthVO, with
 * both convert methods inherited from BaseMapper; the Spring component implementing this interface
 * does the field copying.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.entity.mobile.MobilePortalInfoAuthToPortalInfoAuthReq$AuthVOMapper;
import com.drarenor.athena.semc.vo.portal.PortalInfoAuthReq;
import com.drarenor.athena.semc.vo.portal.PortalInfoAuthReq$AuthVOToMobilePortalInfoAuthMapper;
import com.drarenor.athena.semc.vo.portal.PortalInfoAuthReq$AuthVOToPortalInfoAuthMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The uses list names mappers in both directions, including AuthVO back to PortalInfoAuth and the
 * mobile variants, so their methods are available while this mapping is resolved.
 */
@Mapper(
    config = AutoMapperConfig__199.class,
    imports = {
        
    },
    uses = {
        PortalInfoAuthReq$AuthVOToMobilePortalInfoAuthMapper.class,
        MobilePortalInfoAuthToPortalInfoAuthReq$AuthVOMapper.class,
        PortalInfoAuthReq$AuthVOToPortalInfoAuthMapper.class
    }
)
public interface PortalInfoAuthToPortalInfoAuthReq$AuthVOMapper extends BaseMapper<PortalInfoAuth, PortalInfoAuthReq.AuthVO> {
}

/*
 * Declares the MapStruct mapper from MobilePortalInfoContent to MobilePortalInfoContentResp under
 * AutoMapperConfig__199. Its uses list includes the ball mapper, which converts the nested ball
 * list.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.drarenor.athena.semc.vo.mobile.BallRespToMobilePortalInfoContentMapper;
import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoContentResp;
import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoContentRespToMobilePortalInfoContentMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(
    config = AutoMapperConfig__199.class,
    uses = {MobilePortalInfoContentRespToMobilePortalInfoContentMapper.class, BallRespToMobilePortalInfoContentMapper.class, MobilePortalInfoContentToBallRespMapper.class}
)
public interface MobilePortalInfoContentToMobilePortalInfoContentRespMapper extends BaseMapper<MobilePortalInfoContent, MobilePortalInfoContentResp> {
}

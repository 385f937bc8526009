/*
 * Declares the MapStruct mapper from MobilePortalInfoContent to BallResp under
 * AutoMapperConfig__199, with convert methods inherited from BaseMapper. The content-response
 * mapper uses it to convert each entry of a content's ball list.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.drarenor.athena.semc.vo.mobile.BallResp;
import com.drarenor.athena.semc.vo.mobile.BallRespToMobilePortalInfoContentMapper;
import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoContentRespToMobilePortalInfoContentMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(
    config = AutoMapperConfig__199.class,
    uses = {MobilePortalInfoContentRespToMobilePortalInfoContentMapper.class, BallRespToMobilePortalInfoContentMapper.class, MobilePortalInfoContentToMobilePortalInfoContentRespMapper.class}
)
public interface MobilePortalInfoContentToBallRespMapper extends BaseMapper<MobilePortalInfoContent, BallResp> {
}

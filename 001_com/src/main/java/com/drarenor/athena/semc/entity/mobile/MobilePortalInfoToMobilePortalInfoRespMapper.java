/*
 * Declares the MapStruct mapper from MobilePortalInfo to MobilePortalInfoResp under
 * AutoMapperConfig__199, with both convert methods inherited from BaseMapper. Its uses list names
 * nine related mappers, among them the content entity-to-response and response-to-entity mappers
 * and the preview and item mappers. MapStruct can call any of them for a nested property whose
 * source and target types they match.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoContentRespToMobilePortalInfoContentMapper;
import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoItemRespToMobilePortalInfoMapper;
import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoResp;
import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoRespToMobilePortalInfoMapper;
import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoRespToMobilePortalPreviewMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(
    config = AutoMapperConfig__199.class,
    uses = {MobilePortalInfoContentRespToMobilePortalInfoContentMapper.class, MobilePortalInfoContentToMobilePortalInfoContentRespMapper.class, MobilePortalInfoRespToMobilePortalPreviewMapper.class, MobilePortalPreviewToMobilePortalInfoRespMapper.class, MobilePortalPreviewToMobilePortalInfoMapper.class, MobilePortalInfoItemRespToMobilePortalInfoMapper.class, MobilePortalInfoRespToMobilePortalInfoMapper.class, MobilePortalInfoToMobilePortalPreviewMapper.class, MobilePortalInfoToMobilePortalInfoItemRespMapper.class}
)
public interface MobilePortalInfoToMobilePortalInfoRespMapper extends BaseMapper<MobilePortalInfo, MobilePortalInfoResp> {
}

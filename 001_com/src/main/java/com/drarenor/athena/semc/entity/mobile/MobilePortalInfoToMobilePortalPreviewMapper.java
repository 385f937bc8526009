/*
 * Declares the MapStruct mapper from MobilePortalInfo to MobilePortalPreview; its two convert
 * methods come from BaseMapper and are implemented by
 * MobilePortalInfoToMobilePortalPreviewMapperImpl.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.drarenor.athena.semc.vo.mobile.BallRespToMobilePortalInfoContentMapper;
import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoContentRespToMobilePortalInfoContentMapper;
import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoItemRespToMobilePortalInfoMapper;
import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoRespToMobilePortalInfoMapper;
import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoRespToMobilePortalPreviewMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The config supplies shared settings from AutoMapperConfig__199, and the uses list makes these
 * mappers available for nested conversions; the implementation calls none of them, because it
 * copies the content list directly.
 */
@Mapper(
    config = AutoMapperConfig__199.class,
    uses = {MobilePortalInfoContentRespToMobilePortalInfoContentMapper.class,BallRespToMobilePortalInfoContentMapper.class,MobilePortalInfoContentToMobilePortalInfoContentRespMapper.class,MobilePortalInfoContentToBallRespMapper.class,MobilePortalInfoRespToMobilePortalPreviewMapper.class,MobilePortalPreviewToMobilePortalInfoRespMapper.class,MobilePortalPreviewToMobilePortalInfoMapper.class,MobilePortalInfoItemRespToMobilePortalInfoMapper.class,MobilePortalInfoRespToMobilePortalInfoMapper.class,MobilePortalInfoToMobilePortalInfoItemRespMapper.class,MobilePortalInfoToMobilePortalInfoRespMapper.class},
    imports = {}

)
public interface MobilePortalInfoToMobilePortalPreviewMapper extends BaseMapper<MobilePortalInfo, MobilePortalPreview> {
}

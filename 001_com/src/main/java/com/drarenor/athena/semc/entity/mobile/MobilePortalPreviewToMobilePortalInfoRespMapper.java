/*
 * Declares the mapper from a MobilePortalPreview to the response type MobilePortalInfoResp, with
 * its convert methods inherited from BaseMapper.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoContentRespToMobilePortalInfoContentMapper;
import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoResp;
import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoRespToMobilePortalInfoMapper;
import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoRespToMobilePortalPreviewMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The uses list makes the content and portal mappers, in both directions, available for properties
 * whose types differ between the two sides.
 */
@Mapper(
    config = AutoMapperConfig__199.class,
    uses = {MobilePortalInfoContentRespToMobilePortalInfoContentMapper.class, MobilePortalInfoContentToMobilePortalInfoContentRespMapper.class, MobilePortalInfoRespToMobilePortalInfoMapper.class, MobilePortalInfoToMobilePortalInfoRespMapper.class, MobilePortalPreviewToMobilePortalInfoMapper.class, MobilePortalInfoRespToMobilePortalPreviewMapper.class, MobilePortalInfoToMobilePortalPreviewMapper.class},
    imports = {}
)
public interface MobilePortalPreviewToMobilePortalInfoRespMapper extends
    BaseMapper<MobilePortalPreview, MobilePortalInfoResp> {}

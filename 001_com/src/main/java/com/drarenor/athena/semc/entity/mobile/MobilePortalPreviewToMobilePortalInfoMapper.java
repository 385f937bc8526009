/*
 * Declares the mapper that turns a MobilePortalPreview into a MobilePortalInfo; its convert
 * methods come from BaseMapper.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.drarenor.athena.semc.vo.mobile.BallRespToMobilePortalInfoContentMapper;
import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoContentRespToMobilePortalInfoContentMapper;
import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoRespToMobilePortalPreviewMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The config class supplies settings shared across these mappers, and the uses list lets this one
 * delegate to the related info, response and content mappers.
 */
@Mapper(
    config = AutoMapperConfig__199.class,
    uses = {MobilePortalInfoContentRespToMobilePortalInfoContentMapper.class, BallRespToMobilePortalInfoContentMapper.class, MobilePortalInfoContentToMobilePortalInfoContentRespMapper.class, MobilePortalInfoContentToBallRespMapper.class, MobilePortalInfoRespToMobilePortalPreviewMapper.class, MobilePortalInfoToMobilePortalPreviewMapper.class, MobilePortalPreviewToMobilePortalInfoRespMapper.class},
    imports = {}
)
public interface MobilePortalPreviewToMobilePortalInfoMapper extends
    BaseMapper<MobilePortalPreview, MobilePortalInfo> {}

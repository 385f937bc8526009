/*
 * Declares the mapping from a mobile portal content response back to the MobilePortalInfoContent
 * entity, taking both convert forms from BaseMapper. The uses list lets nested ball lists be
 * converted by the sibling mappers rather than copied as is.
 */
package com.drarenor.athena.semc.vo.mobile;

import com.drarenor.athena.semc.entity.mobile.MobilePortalInfoContent;
import com.drarenor.athena.semc.entity.mobile.MobilePortalInfoContentToBallRespMapper;
import com.drarenor.athena.semc.entity.mobile.MobilePortalInfoContentToMobilePortalInfoContentRespMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The config class supplies the shared mapper settings, and the uses entries are the mappers that
 * may be called for nested types.
 */
@Mapper(
    config = AutoMapperConfig__199.class,
    uses = { BallRespToMobilePortalInfoContentMapper.class, MobilePortalInfoContentToBallRespMapper.class, MobilePortalInfoContentToMobilePortalInfoContentRespMapper.class },
    imports = {})
public interface MobilePortalInfoContentRespToMobilePortalInfoContentMapper extends BaseMapper<MobilePortalInfoContentResp, MobilePortalInfoContent> {
}

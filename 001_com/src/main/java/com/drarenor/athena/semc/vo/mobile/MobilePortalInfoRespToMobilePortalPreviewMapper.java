/*
 * Declares the MapStruct mapping from MobilePortalInfoResp to MobilePortalPreview. It inherits
 * both BaseMapper convert forms: build a new preview, or fill an existing one. It can call the
 * same sibling portal and content mappers as the entity mapper, so both conversions treat nested
 * content alike.
 */
package com.drarenor.athena.semc.vo.mobile;

import com.drarenor.athena.semc.entity.mobile.MobilePortalInfoContentToMobilePortalInfoContentRespMapper;
import com.drarenor.athena.semc.entity.mobile.MobilePortalInfoToMobilePortalInfoRespMapper;
import com.drarenor.athena.semc.entity.mobile.MobilePortalPreview;
import com.drarenor.athena.semc.entity.mobile.MobilePortalPreviewToMobilePortalInfoRespMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The uses list includes the Resp-to-MobilePortalInfo mapper and the content mappers, so nested
 * types are handled by those existing conversions.
 */
@Mapper(
        config = AutoMapperConfig__199.class,
        uses = {
                MobilePortalInfoContentRespToMobilePortalInfoContentMapper.class,
                MobilePortalInfoContentToMobilePortalInfoContentRespMapper.class,
                MobilePortalInfoRespToMobilePortalInfoMapper.class,
                MobilePortalInfoToMobilePortalInfoRespMapper.class,
                MobilePortalPreviewToMobilePortalInfoRespMapper.class
        }
)
public interface MobilePortalInfoRespToMobilePortalPreviewMapper extends BaseMapper<MobilePortalInfoResp, MobilePortalPreview> {
}

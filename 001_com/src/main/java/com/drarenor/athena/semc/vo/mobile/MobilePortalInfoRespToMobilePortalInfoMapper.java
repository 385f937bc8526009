/*
 * Declares the MapStruct mapping from MobilePortalInfoResp to MobilePortalInfo. It inherits both
 * convert forms from BaseMapper: one builds a new entity and one fills a given target. Its
 * implementation copies every matching property and hands the nested content list to the content
 * mapper.
 */
package com.drarenor.athena.semc.vo.mobile;

import com.drarenor.athena.semc.entity.mobile.MobilePortalInfo;
import com.drarenor.athena.semc.entity.mobile.MobilePortalInfoContentToMobilePortalInfoContentRespMapper;
import com.drarenor.athena.semc.entity.mobile.MobilePortalInfoToMobilePortalInfoRespMapper;
import com.drarenor.athena.semc.entity.mobile.MobilePortalPreviewToMobilePortalInfoRespMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The uses list lets this mapper call the sibling portal and content mappers for nested types,
 * such as the content list.
 */
@Mapper(
        config = AutoMapperConfig__199.class,
        uses = {
                MobilePortalInfoContentRespToMobilePortalInfoContentMapper.class,
                MobilePortalInfoContentToMobilePortalInfoContentRespMapper.class,
                MobilePortalInfoRespToMobilePortalPreviewMapper.class,
                MobilePortalInfoToMobilePortalInfoRespMapper.class,
                MobilePortalPreviewToMobilePortalInfoRespMapper.class
        }
)
public interface MobilePortalInfoRespToMobilePortalInfoMapper extends BaseMapper<MobilePortalInfoResp, MobilePortalInfo> {
}

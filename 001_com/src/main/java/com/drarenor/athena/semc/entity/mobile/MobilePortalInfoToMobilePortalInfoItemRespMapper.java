/*
 * Declares the MapStruct mapper from MobilePortalInfo to MobilePortalInfoItemResp under
 * AutoMapperConfig__199, with convert methods inherited from BaseMapper. The uses list names the
 * other MobilePortalInfo preview, response and item mappers, which MapStruct can draw on for
 * nested properties of matching types.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoItemResp;
import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoItemRespToMobilePortalInfoMapper;
import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoRespToMobilePortalInfoMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(
    config = AutoMapperConfig__199.class,
    uses = {MobilePortalPreviewToMobilePortalInfoMapper.class, MobilePortalInfoItemRespToMobilePortalInfoMapper.class, MobilePortalInfoRespToMobilePortalInfoMapper.class, MobilePortalInfoToMobilePortalPreviewMapper.class, MobilePortalInfoToMobilePortalInfoRespMapper.class}
)
public interface MobilePortalInfoToMobilePortalInfoItemRespMapper extends BaseMapper<MobilePortalInfo, MobilePortalInfoItemResp> {
}

/*
 * Declares the mapping from a portal list item response to the MobilePortalInfo entity, with the
 * reverse mapper listed in uses for any nested conversion.
 */
package com.drarenor.athena.semc.vo.mobile;

import com.drarenor.athena.semc.entity.mobile.MobilePortalInfo;
import com.drarenor.athena.semc.entity.mobile.MobilePortalInfoToMobilePortalInfoItemRespMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(
    config = AutoMapperConfig__199.class,
    uses = MobilePortalInfoToMobilePortalInfoItemRespMapper.class,
    imports = {})
public interface MobilePortalInfoItemRespToMobilePortalInfoMapper extends BaseMapper<MobilePortalInfoItemResp, MobilePortalInfo> {

}

package com.drarenor.athena.semc.vo.mobile;

import com.drarenor.athena.semc.entity.mobile.MobilePortalInfoContent;
import com.drarenor.athena.semc.entity.mobile.MobilePortalInfoContentToBallRespMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * ball to info content mapper
 */
@Mapper(config = AutoMapperConfig__199.class, uses = {MobilePortalInfoContentToBallRespMapper.class})
public interface BallRespToMobilePortalInfoContentMapper extends BaseMapper<BallResp, MobilePortalInfoContent> {

}

/*
 * Declares the MapStruct mapper from the save request to the MobileDataSourceAuth entity. The
 * generated implementation in this package supplies both convert overloads, and the reverse mapper
 * is listed under uses so that it is available during generation.
 */
package com.drarenor.athena.semc.vo.mobile;

import com.drarenor.athena.semc.entity.mobile.MobileDataSourceAuth;
import com.drarenor.athena.semc.entity.mobile.MobileDataSourceAuthToMobileDataSourceAuthSaveReqMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class, uses = MobileDataSourceAuthToMobileDataSourceAuthSaveReqMapper.class, imports = {})
public interface MobileDataSourceAuthSaveReqToMobileDataSourceAuthMapper extends BaseMapper<MobileDataSourceAuthSaveReq, MobileDataSourceAuth> {
}

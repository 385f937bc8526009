/*
 * Declares the MapStruct Plus conversion from the MobileDataSourceAuth entity to
 * MobileDataSourceAuthSaveReq, implemented by a Spring bean. The reverse mapper is registered for
 * nested conversions.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.drarenor.athena.semc.vo.mobile.MobileDataSourceAuthSaveReq;
import com.drarenor.athena.semc.vo.mobile.MobileDataSourceAuthSaveReqToMobileDataSourceAuthMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class,
    uses = {MobileDataSourceAuthSaveReqToMobileDataSourceAuthMapper.class},
    imports = {})
public interface MobileDataSourceAuthToMobileDataSourceAuthSaveReqMapper extends BaseMapper<MobileDataSourceAuth,MobileDataSourceAuthSaveReq> {
}

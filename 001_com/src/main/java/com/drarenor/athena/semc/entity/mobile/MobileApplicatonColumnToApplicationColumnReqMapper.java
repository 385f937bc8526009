/*
 * Declares the MapStruct Plus conversion from the MobileApplicatonColumn entity to the
 * ApplicationColumnReq request object. The Spring component
 * MobileApplicatonColumnToApplicationColumnReqMapperImpl implements it.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.drarenor.athena.semc.dto.mobile.ApplicationColumnReq;
import com.drarenor.athena.semc.dto.mobile.ApplicationColumnReqToMobileApplicatonColumnMapper;
import com.drarenor.athena.semc.vo.mobile.MobileAppColumnRespToMobileApplicatonColumnMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The uses list lets generated code hand nested conversions to the reverse request mapper and the
 * column response mappers. Shared settings come from AutoMapperConfig__199.
 */
@Mapper(config = AutoMapperConfig__199.class,
    uses = {ApplicationColumnReqToMobileApplicatonColumnMapper.class, MobileAppColumnRespToMobileApplicatonColumnMapper.class, MobileApplicatonColumnToMobileAppColumnRespMapper.class},
    imports = {})
public interface MobileApplicatonColumnToApplicationColumnReqMapper extends BaseMapper<MobileApplicatonColumn,ApplicationColumnReq> {
}

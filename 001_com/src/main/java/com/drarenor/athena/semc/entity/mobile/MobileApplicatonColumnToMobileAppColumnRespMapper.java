/*
 * Declares the MapStruct Plus conversion from the MobileApplicatonColumn entity to the
 * MobileAppColumnResp view object. The Spring bean
 * MobileApplicatonColumnToMobileAppColumnRespMapperImpl is what gets injected for this type.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.drarenor.athena.semc.dto.mobile.ApplicationColumnReqToMobileApplicatonColumnMapper;
import com.drarenor.athena.semc.vo.mobile.MobileAppColumnResp;
import com.drarenor.athena.semc.vo.mobile.MobileAppColumnRespToMobileApplicatonColumnMapper;
import com.drarenor.athena.semc.vo.mobile.MobileDatasourceInfoVOToMobileDatasourceInfoMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The uses list registers the datasource-info mappers in both directions and the column request
 * and response mappers for nested conversions. The shown implementation copies only flat fields
 * and calls none of them.
 */
@Mapper(config = AutoMapperConfig__199.class,
    uses = {MobileDatasourceInfoVOToMobileDatasourceInfoMapper.class, MobileDatasourceInfoToMobileDatasourceInfoVOMapper.class,
        ApplicationColumnReqToMobileApplicatonColumnMapper.class, MobileAppColumnRespToMobileApplicatonColumnMapper.class,
        MobileApplicatonColumnToApplicationColumnReqMapper.class},
    imports = {})
public interface MobileApplicatonColumnToMobileAppColumnRespMapper extends BaseMapper<MobileApplicatonColumn,MobileAppColumnResp> {
}

/*
 * Declares a MapStruct mapper from MobileAppColumnResp to MobileApplicatonColumn. Both convert
 * signatures come from BaseMapper, and its settings are shared through AutoMapperConfig__199.
 */
package com.drarenor.athena.semc.vo.mobile;

import com.drarenor.athena.semc.entity.mobile.MobileApplicatonColumn;
import com.drarenor.athena.semc.entity.mobile.MobileApplicatonColumnToMobileAppColumnRespMapper;
import com.drarenor.athena.semc.entity.mobile.MobileDatasourceInfoToMobileDatasourceInfoVOMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The uses list lets MapStruct call these mappers for datasource info and column types.
 */
@Mapper(
    config = AutoMapperConfig__199.class,
    uses = {MobileDatasourceInfoVOToMobileDatasourceInfoMapper.class,MobileDatasourceInfoToMobileDatasourceInfoVOMapper.class,MobileApplicatonColumnToMobileAppColumnRespMapper.class}
)
public interface MobileAppColumnRespToMobileApplicatonColumnMapper extends BaseMapper<MobileAppColumnResp, MobileApplicatonColumn> {
}

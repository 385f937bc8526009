/*
 * MapStruct mapper interface turning an ApplicationColumnReq into a MobileApplicatonColumn, with
 * the reverse mapper registered for use and shared settings taken from the named config.
 */
package com.drarenor.athena.semc.dto.mobile;

import com.drarenor.athena.semc.entity.mobile.MobileApplicatonColumn;
import com.drarenor.athena.semc.entity.mobile.MobileApplicatonColumnToApplicationColumnReqMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class, uses = MobileApplicatonColumnToApplicationColumnReqMapper.class)
public interface ApplicationColumnReqToMobileApplicatonColumnMapper extends BaseMapper<ApplicationColumnReq, MobileApplicatonColumn> {
}

/*
 * MapStruct mapper that converts MobileDatasourceInfoVO into MobileDatasourceInfo through
 * BaseMapper's methods. It uses the shared generated config and can use the reverse-direction
 * mapper for referenced conversions.
 */
package com.drarenor.athena.semc.vo.mobile;

import com.drarenor.athena.semc.entity.mobile.MobileDatasourceInfo;
import com.drarenor.athena.semc.entity.mobile.MobileDatasourceInfoToMobileDatasourceInfoVOMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class, uses = MobileDatasourceInfoToMobileDatasourceInfoVOMapper.class)
public interface MobileDatasourceInfoVOToMobileDatasourceInfoMapper extends BaseMapper<MobileDatasourceInfoVO, MobileDatasourceInfo> {

}

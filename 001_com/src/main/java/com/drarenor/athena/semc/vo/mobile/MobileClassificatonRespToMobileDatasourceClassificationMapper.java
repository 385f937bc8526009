/*
 * Mapper interface from MobileClassificatonResp to MobileDatasourceClassification. Its two convert
 * methods come from BaseMapper, and the listed mappers cover datasource info and the reverse
 * direction.
 */
package com.drarenor.athena.semc.vo.mobile;

import com.drarenor.athena.semc.entity.mobile.MobileDatasourceClassification;
import com.drarenor.athena.semc.entity.mobile.MobileDatasourceClassificationToMobileClassificatonRespMapper;
import com.drarenor.athena.semc.entity.mobile.MobileDatasourceInfoToMobileDatasourceInfoVOMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(
config = AutoMapperConfig__199.class,
uses = {MobileDatasourceInfoVOToMobileDatasourceInfoMapper.class,MobileDatasourceInfoToMobileDatasourceInfoVOMapper.class,MobileDatasourceClassificationToMobileClassificatonRespMapper.class}
)
@SuppressWarnings({"all"})
public interface MobileClassificatonRespToMobileDatasourceClassificationMapper extends BaseMapper<MobileClassificatonResp, MobileDatasourceClassification> {
}

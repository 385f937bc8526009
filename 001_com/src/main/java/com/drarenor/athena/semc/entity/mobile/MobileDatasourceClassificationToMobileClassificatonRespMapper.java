/*
 * Declares a MapStruct mapper from the classification entity to MobileClassificatonResp, with
 * convert methods inherited from BaseMapper and shared settings from AutoMapperConfig__199. The
 * uses list lets the implementation call the listed mappers for any nested conversions.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.drarenor.athena.semc.vo.mobile.MobileClassificatonResp;
import com.drarenor.athena.semc.vo.mobile.MobileClassificatonRespToMobileDatasourceClassificationMapper;
import com.drarenor.athena.semc.vo.mobile.MobileDatasourceInfoVOToMobileDatasourceInfoMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class, imports = {},
        uses = {MobileDatasourceInfoVOToMobileDatasourceInfoMapper.class,
                MobileDatasourceInfoToMobileDatasourceInfoVOMapper.class,
                MobileClassificatonRespToMobileDatasourceClassificationMapper.class})
public interface MobileDatasourceClassificationToMobileClassificatonRespMapper extends BaseMapper<MobileDatasourceClassification, MobileClassificatonResp> {

}

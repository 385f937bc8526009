/*
 * A MapStruct mapper, implemented at build time, that converts MobileDatasourceInfo into
 * MobileDatasourceInfoVO through the methods inherited from BaseMapper.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.drarenor.athena.semc.vo.mobile.MobileDatasourceInfoVO;
import com.drarenor.athena.semc.vo.mobile.MobileDatasourceInfoVOToMobileDatasourceInfoMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * Registering the reverse mapper in uses lets generated code call it, and shared settings come
 * from AutoMapperConfig__199.
 */
@Mapper(
        config = AutoMapperConfig__199.class,
        uses = {MobileDatasourceInfoVOToMobileDatasourceInfoMapper.class},
        imports = {})
public interface MobileDatasourceInfoToMobileDatasourceInfoVOMapper extends BaseMapper<MobileDatasourceInfo,MobileDatasourceInfoVO> {
}

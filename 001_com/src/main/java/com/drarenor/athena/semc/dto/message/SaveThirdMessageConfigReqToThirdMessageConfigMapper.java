/*
 * Declares the MapStruct mapper from SaveThirdMessageConfigReq to ThirdMessageConfig. Its convert
 * methods come from BaseMapper and are filled in by the component in this package.
 */
package com.drarenor.athena.semc.dto.message;

import com.drarenor.athena.semc.entity.message.ThirdMessageConfig;
import com.drarenor.athena.semc.entity.message.ThirdMessageConfigToSaveThirdMessageConfigReqMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The shared config class sets mapping options, and the reverse mapper is listed in uses so its
 * methods are available to this mapping.
 */
@Mapper(config = AutoMapperConfig__199.class, uses = {ThirdMessageConfigToSaveThirdMessageConfigReqMapper.class})
public interface SaveThirdMessageConfigReqToThirdMessageConfigMapper extends BaseMapper<SaveThirdMessageConfigReq, ThirdMessageConfig> {
}

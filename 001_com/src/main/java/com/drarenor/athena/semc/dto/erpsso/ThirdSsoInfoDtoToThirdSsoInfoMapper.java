/*
 * Declares a MapStruct mapper that turns ThirdSsoInfoDto into the ThirdSsoInfo entity through the
 * BaseMapper contract, configured by AutoMapperConfig__199 and able to call
 * ThirdSsoInfoToThirdSsoInfoDtoMapper.
 */
package com.drarenor.athena.semc.dto.erpsso;

import com.drarenor.athena.semc.entity.sso.ThirdSsoInfo;
import com.drarenor.athena.semc.entity.sso.ThirdSsoInfoToThirdSsoInfoDtoMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class, uses = {ThirdSsoInfoToThirdSsoInfoDtoMapper.class}, imports = {})
public interface ThirdSsoInfoDtoToThirdSsoInfoMapper extends BaseMapper<ThirdSsoInfoDto, ThirdSsoInfo> {

}

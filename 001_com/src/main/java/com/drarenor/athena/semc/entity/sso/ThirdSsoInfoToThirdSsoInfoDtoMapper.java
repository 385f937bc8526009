package com.drarenor.athena.semc.entity.sso;

import com.drarenor.athena.semc.dto.erpsso.ThirdSsoInfoDto;
import com.drarenor.athena.semc.dto.erpsso.ThirdSsoInfoDtoToThirdSsoInfoMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
* 实体类映射
*/
@Mapper(config = AutoMapperConfig__199.class,uses = ThirdSsoInfoDtoToThirdSsoInfoMapper.class,imports = {})
public interface ThirdSsoInfoToThirdSsoInfoDtoMapper extends BaseMapper<ThirdSsoInfo, ThirdSsoInfoDto> {
}

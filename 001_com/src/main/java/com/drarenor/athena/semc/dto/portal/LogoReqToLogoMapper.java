/*
 * Declares the MapStruct conversion from LogoReq to Logo, inheriting its convert methods from
 * BaseMapper and taking shared settings from AutoMapperConfig__199.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.Logo;
import com.drarenor.athena.semc.entity.portal.LogoToLogoReqMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class, uses = {LogoToLogoReqMapper.class})
public interface LogoReqToLogoMapper extends BaseMapper<LogoReq, Logo> {


}

/*
 * MapStruct mapper declaration that turns a Logo into a LogoReq, using the AutoMapperConfig__199
 * settings and drawing on LogoReqToLogoMapper.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.dto.portal.LogoReq;
import com.drarenor.athena.semc.dto.portal.LogoReqToLogoMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class
        ,uses = {LogoReqToLogoMapper.class})
public interface LogoToLogoReqMapper extends BaseMapper<Logo, LogoReq> {
}

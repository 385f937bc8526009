/*
 * Declares the entity-to-request direction of a MapStruct conversion, inheriting both convert
 * methods from BaseMapper.
 */
package com.drarenor.athena.semc.entity.message;

import com.drarenor.athena.semc.dto.message.EmailCompanyMappingSaveOrUpdateReq;
import com.drarenor.athena.semc.dto.message.EmailCompanyMappingSaveOrUpdateReqToEmailCompanyMappingMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The config class supplies shared mapping settings; uses registers the reverse-direction mapper
 * for MapStruct to call.
 */
@Mapper(config = AutoMapperConfig__199.class, uses = EmailCompanyMappingSaveOrUpdateReqToEmailCompanyMappingMapper.class, imports = {})
public interface EmailCompanyMappingToEmailCompanyMappingSaveOrUpdateReqMapper extends BaseMapper<EmailCompanyMapping, EmailCompanyMappingSaveOrUpdateReq> {
}

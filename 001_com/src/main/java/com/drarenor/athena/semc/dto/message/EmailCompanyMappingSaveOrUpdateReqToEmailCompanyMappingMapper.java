/*
 * MapStruct mapper interface that turns EmailCompanyMappingSaveOrUpdateReq into
 * EmailCompanyMapping, with BaseMapper declaring the convert methods its implementation fills in.
 */
package com.drarenor.athena.semc.dto.message;

import com.drarenor.athena.semc.entity.message.EmailCompanyMapping;
import com.drarenor.athena.semc.entity.message.EmailCompanyMappingToEmailCompanyMappingSaveOrUpdateReqMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The uses entry gives the generated code the reverse mapper, and shared settings come from
 * AutoMapperConfig__199.
 */
@Mapper(config = AutoMapperConfig__199.class, uses = {EmailCompanyMappingToEmailCompanyMappingSaveOrUpdateReqMapper.class})
public interface EmailCompanyMappingSaveOrUpdateReqToEmailCompanyMappingMapper
        extends BaseMapper<EmailCompanyMappingSaveOrUpdateReq, EmailCompanyMapping> {
}

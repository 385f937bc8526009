/*
 * Declares tenant attribute access: reading a TenantAttributeDto by attribute code, and updating a
 * value from such a DTO, answered with a ResponseEntity wrapping a BaseResultDTO. It does not
 * extend IService, so it inherits no CRUD methods.
 */
package com.drarenor.athena.semc.service.tenant;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.semc.dto.config.TenantAttributeDto;

import org.springframework.http.ResponseEntity;

/**
 * <p>
 * 租户属性表 服务类
 * </p>
 *
 */
public interface TenantAttributeService {

    TenantAttributeDto<Object> queryTenantAttributeByCode(String attributeCode);

    ResponseEntity<BaseResultDTO<Object>> updateAttributeValue(TenantAttributeDto<?> tenantAttributeDto);

}

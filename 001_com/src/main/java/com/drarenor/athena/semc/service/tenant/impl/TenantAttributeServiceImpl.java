/*
 * Exposes the tenant attribute service as a Spring bean by passing reads and writes straight to
 * the inherited base-class flows.
 */
package com.drarenor.athena.semc.service.tenant.impl;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.semc.dto.config.TenantAttributeDto;
import com.drarenor.athena.semc.service.tenant.TenantAttributeService;

import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class TenantAttributeServiceImpl extends BaseTenantAttributeService implements TenantAttributeService {

    //查询租户属性值
    @Override
    public TenantAttributeDto<Object> queryTenantAttributeByCode(String attributeCode) {
        return queryAttributeValue(attributeCode);
    }

    //保存或更新租户属性值
    @Override
    public ResponseEntity<BaseResultDTO<Object>> updateAttributeValue(TenantAttributeDto<?> attribute) {
        // Returns the base result unchanged, including failure responses.
        return saveOrUpdateAttributeValue(attribute);
    }
}

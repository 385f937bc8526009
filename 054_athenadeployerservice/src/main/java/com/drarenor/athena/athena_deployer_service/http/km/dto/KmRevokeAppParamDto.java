/*
 * Carries the tenant, data and file ids of a KM revoke request; create copies them from a
 * TenantDeployParamDto, taking fileId from that object's fieldId.
 */
package com.drarenor.athena.athena_deployer_service.http.km.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * KM 撤销部署参数
 */
@Data
@Accessors(chain = true)
public class KmRevokeAppParamDto {

    private String tenantId;

    private String dataId;

    private String fileId;

    public static KmRevokeAppParamDto create(TenantDeployParamDto tenantDeployParam) {
        return new KmRevokeAppParamDto()
                .setTenantId(tenantDeployParam.getTenantId())
                .setDataId(tenantDeployParam.getDataId())
                .setFileId(tenantDeployParam.getFieldId());
    }
}

package com.drarenor.athena.http.iam.dto;

import lombok.Data;

/**
 * IAM 租户信息
 */
@Data
public class TenantInfoDto {
}

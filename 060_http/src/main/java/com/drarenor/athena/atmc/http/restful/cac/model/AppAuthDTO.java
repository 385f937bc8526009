/*
 * Carries the result of checking a tenant's access to an application: whether access is granted,
 * the reason if not, and an expiry time.
 */
package com.drarenor.athena.atmc.http.restful.cac.model;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class AppAuthDTO {
    /**
     * 用户是否有该应用权限
     */
    private Boolean isSuccess;
    /**
     * 无权限时原因
     */
    private String noAuthType;
    /**
     * 应用过期日期，当授权版为永久版时该日期无意义；职能版日期为根据授权人数(职能人数)对用户做应用授权的最后一人，的授权日期；资源版为授权日期到期；
     */
    private LocalDateTime expiredDateTime;
    /**
     * 租户id
     */
    private String tenantId;
}

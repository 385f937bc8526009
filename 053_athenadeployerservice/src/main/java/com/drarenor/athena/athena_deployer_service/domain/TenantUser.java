/*
 * Carries a tenant id and sid, a user-id list, an option and the current user id, with chainable
 * setters.
 */
package com.drarenor.athena.athena_deployer_service.domain;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TenantUser {
    private String tenantId;
    private List<String> userIdList;
    private Integer option;
    private String currentUserId;
    private Long tenantSid;
}

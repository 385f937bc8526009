/*
 * Carries the user and tenant identifiers for a user menu data transfer request.
 */
package com.drarenor.athena.semc.dto.menu.manage;

import lombok.Data;

@Data
public class UserMenuDataTransferReqDTO {
    private String userId;

    private String tenantSid;

    // 是否删除锁的key
    private Boolean removeLockKey;
}

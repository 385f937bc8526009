/*
 * Identifies one message receiver by tenant and by user, each given as both a numeric sid and a
 * string id.
 */
package com.drarenor.athena.atmc.http.restful.emc.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class AppMessageReceiverDTO {

    // 租户sid
    private Long tenantSid;

    // 租户id
    private String tenantId;

    // 用户sid
    private Long userSid;

    // 用户工号
    private String userId;
}

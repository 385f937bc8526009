/*
 * Holds one user's id and name with the tenant's id, name and tenantsid, with Lombok accessors.
 */
package com.drarenor.athena.ania.helper.dto.skc.command;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class UserInfos {

    private String userId;

    private String userName;

    private String tenantId;

    private String tenantName;

    private Long tenantsid;
}

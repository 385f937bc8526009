/*
 * Groups a list of users under one organization and role pair.
 */
package com.drarenor.athena.semc.proxy.iam.service.model;

import java.util.List;

import lombok.Data;

@Data
public class OrgRoleUserDTO {
    private Long orgSid;
    private Long roleSid;
    private List<UserDTO> users;
}

/*
 * Puts an organization's identifiers, names and type and a role's key, id and name into one flat
 * record.
 */
package com.drarenor.athena.semc.proxy.iam.service.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes all ten fields in declaration order, so reordering fields changes
 * its signature.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserOrgDTO {
    private Long orgSid;
    private String orgLabel;
    private String orgName;
    private String orgUri;
    private String orgUrn;
    private String orgTypeUri;
    private String orgTypeName;
    private Long roleSid;
    private String roleId;
    private String roleName;
}

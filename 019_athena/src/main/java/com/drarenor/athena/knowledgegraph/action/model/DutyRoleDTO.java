/*
 * Id and name of a duty role, with Lombok accessors.
 */
package com.drarenor.athena.knowledgegraph.action.model;

import lombok.Data;

@Data
public class DutyRoleDTO {

    private String roleId;

    private String roleName;
}

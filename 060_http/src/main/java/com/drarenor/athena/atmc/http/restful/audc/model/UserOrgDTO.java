/*
 * Flat Lombok bean that carries an organization's identifiers and type alongside one role's sid,
 * id and name.
 */
package com.drarenor.athena.atmc.http.restful.audc.model;

import lombok.Data;

@Data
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

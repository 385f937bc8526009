/*
 * Serializable Lombok data holder for a role: a numeric sid, a name and a string id.
 */
package com.drarenor.athena.semc.proxy.iam.service.model;

import lombok.Data;

import java.io.Serializable;

@Data
public class RoleDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sid;

    private String name;

    private String id;
}

/*
 * Serializable Lombok data holder that carries only a user's numeric sid.
 */
package com.drarenor.athena.semc.proxy.iam.service.model;

import lombok.Data;

import java.io.Serializable;

@Data
public class UserDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sid;
}

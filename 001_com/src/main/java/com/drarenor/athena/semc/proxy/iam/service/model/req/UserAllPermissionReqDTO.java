/*
 * Serializable Lombok request type with no fields besides its serialVersionUID.
 */
package com.drarenor.athena.semc.proxy.iam.service.model.req;

import lombok.Data;

import java.io.Serializable;

@Data
public class UserAllPermissionReqDTO implements Serializable {

    private static final long serialVersionUID = 1L;
}

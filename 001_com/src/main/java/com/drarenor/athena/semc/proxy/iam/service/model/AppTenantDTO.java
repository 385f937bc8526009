/*
 * Serializable Lombok data type that carries no fields besides its serialVersionUID.
 */
package com.drarenor.athena.semc.proxy.iam.service.model;

import lombok.Data;

import java.io.Serializable;

@Data
public class AppTenantDTO implements Serializable {

    private static final long serialVersionUID = 1L;
}

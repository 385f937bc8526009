/*
 * Serializable pair of an EOC company id and the product's own company id.
 */
package com.drarenor.athena.semc.proxy.mdc.model;

import lombok.Data;

import java.io.Serializable;

@Data
public class TenantProductOperationDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String eocCompanyId;

    private String omCompanyId;
}

/*
 * Links a tenant id to a product string.
 */
package com.drarenor.athena.kg.domain;

import lombok.Data;

@Data
public class ProductTemplateTenant {

    private String tenantId;

    private String product;
}

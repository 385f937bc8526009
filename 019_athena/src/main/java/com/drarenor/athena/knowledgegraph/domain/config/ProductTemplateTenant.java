/*
 * Links a tenant id to a product name.
 */
package com.drarenor.athena.knowledgegraph.domain.config;

import lombok.Data;

@Data
public class ProductTemplateTenant {

    private String tenantId;

    private String product;
}

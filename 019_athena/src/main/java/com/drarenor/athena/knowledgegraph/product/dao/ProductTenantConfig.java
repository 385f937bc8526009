/*
 * An empty Lombok @Data class with no fields declared here.
 */
package com.drarenor.athena.knowledgegraph.product.dao;

import lombok.Data;

@Data
public class ProductTenantConfig {
}

/*
 * Defers finding a product name until getProductName is called. The nested variant stores a
 * resolver, a service name and a tenant id, and asks the resolver with them on every call, keeping
 * no cached result.
 */
package com.drarenor.athena.kmservice.action.execution;

/**
 * Supplies the product name that serves an API, looked up only when a translation needs it.
 */
public abstract class ProductNameGetter {

    public abstract String getProductName() throws Exception;

    /**
     * 租户在MDC中提供该服务的产品
     */
    public static class MdcProductNameGetter extends ProductNameGetter {

        private final ProductNameResolver productNameResolver;

        private final String serviceName;

        private final String tenantId;

        public MdcProductNameGetter(ProductNameResolver productNameResolver, String serviceName, String tenantId) {
            this.productNameResolver = productNameResolver;
            this.serviceName = serviceName;
            this.tenantId = tenantId;
        }

        @Override
        public String getProductName() throws Exception {
            // Each call goes to the resolver again, and any exception passes straight to the
            // caller.
            return productNameResolver.getProductName(serviceName, tenantId);
        }
    }
}

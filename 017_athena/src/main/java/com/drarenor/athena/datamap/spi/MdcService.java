package com.drarenor.athena.datamap.spi;

import com.drarenor.athena.kmservice.action.execution.ProductNameResolver;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The ERP product a tenant has in MDC.
 */
@Service
public class MdcService {

    @Autowired
    ProductNameResolver productNameResolver;

    public String getErp(String tenantId) {
        try {
            List<String> productNames = productNameResolver.getCloudProductNames(tenantId);
            return productNames.isEmpty() ? null : productNames.get(0);
        } catch (Exception e) {
            return null;
        }
    }
}

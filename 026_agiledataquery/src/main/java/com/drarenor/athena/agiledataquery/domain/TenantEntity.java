package com.drarenor.athena.agiledataquery.domain;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * A tenant with its version and products, in the tenantEntity collection.
 */
@Document(collection = "tenantEntity")
@Data
@EqualsAndHashCode(callSuper = true)
public class TenantEntity extends DomainEntity {

    /**
     * ProductEntity has no fields. Equality also covers the inherited DomainEntity fields.
     */
    private List<ProductEntity> products;
}

/*
 * Tenant record stored in the MongoDB collection tenantEntity, adding its own fields to those of
 * DomainEntity; Lombok generates the accessors.
 */
package com.drarenor.athena.knowledgegraph.domain;

import com.drarenor.athena.kg.domain.DomainEntity;

import java.util.List;

import lombok.Data;
import org.neo4j.ogm.annotation.Relationship;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "tenantEntity")
@Data
public class TenantEntity extends DomainEntity {

    private String tenantName;

    /**
     * Neo4j OGM maps these as PRODUCT relationships to ProductEntity nodes.
     */
    @Relationship(type = "PRODUCT")
    private List<ProductEntity> products;

    private String customerServiceCode;
}

/*
 * HierarchicalEntity base carrying two identities: a Long id generated by Neo4j OGM, and a mongoId
 * marked as the Spring Data id. Because mongoId is OGM @Transient, it is not written to the graph,
 * while callSuper equality also compares inherited fields.
 */
package com.drarenor.athena.kg.domain;

import com.drarenor.athena.domain.common.HierarchicalEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;
import org.neo4j.ogm.annotation.GeneratedValue;
import org.neo4j.ogm.annotation.Id;
import org.neo4j.ogm.annotation.Transient;

@Data
@EqualsAndHashCode(callSuper = true)
public class DomainEntity extends HierarchicalEntity {

    @Id
    @GeneratedValue
    private Long id;

    @org.springframework.data.annotation.Id
    @Transient
    private String mongoId;
}

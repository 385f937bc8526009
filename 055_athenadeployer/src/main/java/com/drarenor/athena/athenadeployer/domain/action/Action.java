/*
 * Neo4j node labelled Action that describes an API action: request parameters and response object
 * as field-metadata trees, labels, the owning project and tenant, and outgoing relations. It
 * extends DomainEntity, and callSuper makes equals and hashCode include the inherited fields as
 * well as these.
 */
package com.drarenor.athena.athenadeployer.domain.action;

import com.drarenor.athena.athenadeployer.domain.base.RelationTable;

import com.drarenor.athena.athenadeployer.runtime.neo4j.domain.DomainEntity;
import lombok.EqualsAndHashCode;
import org.springframework.data.neo4j.core.schema.Node;
import java.util.List;
import lombok.Data;
import lombok.experimental.Accessors;

@Node("Action")
@Data
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = true)
public class Action extends DomainEntity {
    private String label;
    private List<String> actionLabels;
    private String taskId;
    /**
     * Primitive boolean, so it reads false whenever it is not set.
     */
    private boolean serviceComposition;
    private List<ApiDataFieldMetadataDTO> request_parameters;
    private ApiDataFieldMetadataDTO response_object;
    private String dataEventId;
    private String projectCode;
    private String tenantId;
    private String actionId;
    private List<RelationTable> relationTable;
}

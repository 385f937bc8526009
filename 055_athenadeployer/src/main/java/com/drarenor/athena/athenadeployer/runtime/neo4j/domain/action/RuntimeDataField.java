/*
 * Neo4j node labeled DataField with a string id, version and description. The string id is
 * separate from the generated neo4jId key, and equality covers both.
 */
package com.drarenor.athena.athenadeployer.runtime.neo4j.domain.action;

import java.util.List;
import com.drarenor.athena.athenadeployer.runtime.neo4j.domain.DomainEntity;
import lombok.EqualsAndHashCode;
import org.springframework.data.neo4j.core.schema.Node;
import lombok.Data;

@Node("DataField")
@Data
@EqualsAndHashCode(callSuper = true)
public class RuntimeDataField extends DomainEntity {
    private String id;
    private String version;
    private String description;
}

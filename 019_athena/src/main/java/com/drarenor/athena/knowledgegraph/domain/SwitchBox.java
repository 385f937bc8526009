/*
 * Graph entity that links a list of case values through CaseWhen edges and one data field through
 * a Pulling edge.
 */
package com.drarenor.athena.knowledgegraph.domain;

import com.drarenor.athena.kg.domain.DomainEntity;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.neo4j.ogm.annotation.Relationship;

/**
 * callSuper is false, so the generated equality ignores inherited DomainEntity fields.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class SwitchBox extends DomainEntity {
    @Relationship(type = "CaseWhen")
    private List<CaseValue> caseWhen;

    @Relationship(type = "Pulling")
    private DataField pulling;
}

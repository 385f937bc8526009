package com.drarenor.athena.kg.action;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.neo4j.ogm.annotation.GeneratedValue;
import org.neo4j.ogm.annotation.Id;

/**
 * A graph node that is an Abstraction: its key and dimension select its dictionary entry.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AbstractionEntity extends Abstraction {

    /**
     * Equality includes id, so one entity compares unequal before and after saving.
     */
    @Id
    @GeneratedValue
    private Long id;
}

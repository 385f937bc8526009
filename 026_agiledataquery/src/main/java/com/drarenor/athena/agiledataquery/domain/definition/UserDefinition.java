package com.drarenor.athena.agiledataquery.domain.definition;

import lombok.Data;

import java.util.List;

/**
 * Wizard node rules: Property: User tasks
 *
 */
@Data
public class UserDefinition {
    /** rules */
    private String choosePolicy;
    /** Process type */
    private String processType;
    /** Identity structure */
    private List<Identity> identities;
    /** Condition */
    private String condition;
}

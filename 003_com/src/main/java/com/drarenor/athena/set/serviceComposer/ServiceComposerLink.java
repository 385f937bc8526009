/*
 * Edge between two tasks by id, with a name, a type and a case expression.
 */
package com.drarenor.athena.set.serviceComposer;

import lombok.Data;

@Data
public class ServiceComposerLink {

    private String id;

    private String to;

    private String name;

    private String from;

    private String caseExpression;

    private String type;
}

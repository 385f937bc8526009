/*
 * Serializable group of condition rules joined by a relation string; isAnd reports whether that
 * relation is "and".
 */
package com.drarenor.athena.apimgmt.dto.query;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class ConditionGroup implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * and/or
     */
    private String relation;

    private List<ConditionRule> conditions;

    public ConditionGroup() {
    }

    public ConditionGroup(String relation, List<ConditionRule> conditions) {
        this.relation = relation;
        this.conditions = conditions;
    }

    public boolean isAnd(){
        // The match ignores case, so "AND" also counts; null or any other value, such as "or",
        // yields false.
        return "and".equalsIgnoreCase(relation);
    }
}

/*
 * Lombok's @Data generates getters, setters, equals, hashCode and toString over every field, so
 * the context is a plain mutable holder.
 */
package com.drarenor.athena.datamap.mechanism.support;

import com.drarenor.athena.domain.core.Task;
import com.drarenor.athena.domain.core.flow.FlowGraph;
import com.drarenor.athena.domain.core.flow.FlowLink;
import com.drarenor.athena.mechanism.common.MechanismAbility;
import com.drarenor.athena.mechanism.widgets.SourceWidget;
import lombok.Data;

import java.util.HashSet;
import java.util.Set;

/**
 * Carries mutable state while mechanism metadata is parsed.
 */
@Data
public class MechanismParseContext {
    private SourceWidget sourceWidget;
    private String sourceTarget;
    private String projectPageTarget;
    private String dataCode;
    private MechanismAbility bo;
    private BindingContext bindingContext;
    private Task task;
    private FlowGraph flow;
    /**
     * Last flow link handled.
     */
    private FlowLink lastLink;
    /**
     * Starts as an empty set rather than null, so keys can be added without a null check, and
     * duplicate keys collapse into one entry.
     */
    private Set<String> atmcKeys = new HashSet<>();
    private String startState;
    private String endState;
}

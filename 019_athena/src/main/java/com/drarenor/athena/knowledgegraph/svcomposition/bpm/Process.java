/*
 * Data holder for one BPM process, with Lombok getters and setters that return this so calls can
 * chain.
 */
package com.drarenor.athena.knowledgegraph.svcomposition.bpm;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * A BPM process: its nodes, the links between them and the process variables, with fluent setters.
 */
@Data
@Accessors(chain = true)
public class Process {

    private String id;

    private String name;

    private String tenantId;

    /**
     * Filled with NodeFactory output; nodes and links refer to each other by the string ids built
     * there.
     */
    private List<Node> nodes;

    private List<Link> links;

    private List<ProcessVariable> processVariable;

    private Map nameI18n;

    private String linkType;

    /**
     * Primitive int, so an unset limit reads as 0 rather than null.
     */
    private int limit;

    private Map completedEvent;

    private Map terminatedEvent;

    private Map abortedEvent;

    /**
     * The notice flags are primitives and default to false.
     */
    private boolean abortedNotice;

    private boolean terminatedNotice;

    private boolean completedNotice;

    private boolean reassignNotice;

    private boolean rollbackNotice;

    private String categoryId;

    private String currentAuthorId;
}

/*
 * Holds one event type string, listed in a rule's Extension.
 */
package com.drarenor.athena.knowledgegraph.rule.model;

import lombok.Data;

@Data
public class Event {

    private String eventType;
}

/*
 * Holds the list of events attached to a monitor rule.
 */
package com.drarenor.athena.knowledgegraph.rule.model;

import java.util.List;
import lombok.Data;

@Data
public class Extension {

    private List<Event> events;
}

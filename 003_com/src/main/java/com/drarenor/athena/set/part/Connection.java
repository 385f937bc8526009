/*
 * Directed link between two ids, going from one to the other.
 */
package com.drarenor.athena.set.part;

import lombok.Data;

@Data
public class Connection {

    private String to;

    private String from;
}

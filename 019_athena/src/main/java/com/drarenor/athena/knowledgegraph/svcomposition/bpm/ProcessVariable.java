/*
 * A process variable's name and type, with chained setters that return this.
 */
package com.drarenor.athena.knowledgegraph.svcomposition.bpm;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ProcessVariable {

    private String name;

    private String type;
}

/*
 * Holds a part's steps, their connections and an untyped graph object, with Lombok accessors.
 */
package com.drarenor.athena.set.part;

import com.drarenor.athena.set.Step;
import lombok.Data;

import java.util.List;

@Data
public class DataUnderstandingPart extends Part {
    private List<Step> steps;
    private List<Connection> conns;
    private Object graph;
}

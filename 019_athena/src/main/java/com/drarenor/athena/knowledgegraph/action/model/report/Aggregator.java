/*
 * Lombok data holder pairing an aggregate function with a distinct flag.
 */
package com.drarenor.athena.knowledgegraph.action.model.report;

import lombok.Data;

@Data
public class Aggregator {
    private boolean distinct;
    private Function function;
}

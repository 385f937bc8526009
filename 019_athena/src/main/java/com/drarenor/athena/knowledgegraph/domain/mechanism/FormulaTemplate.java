/*
 * Holds only a template key as a single String field.
 */
package com.drarenor.athena.knowledgegraph.domain.mechanism;

import lombok.Data;

@Data
public class FormulaTemplate {

    private String key;
}

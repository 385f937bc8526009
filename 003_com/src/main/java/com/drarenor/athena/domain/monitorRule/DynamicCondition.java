/*
 * Recursive condition node: items nests child nodes, while op, left and right hold one comparison
 * as plain strings.
 */
package com.drarenor.athena.domain.monitorRule;

import java.util.List;
import lombok.Data;

@Data
public class DynamicCondition {

    private List<DynamicCondition> items;

    private String type;

    private String op;

    private String left;

    private String right;
}

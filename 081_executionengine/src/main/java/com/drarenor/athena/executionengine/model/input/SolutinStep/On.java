/*
 * One join condition, pairing a left operand with a right one.
 */
package com.drarenor.athena.executionengine.model.input.SolutinStep;

import lombok.Data;

@Data
public class On {
    private BaseObject left;
    private BaseObject right;
}

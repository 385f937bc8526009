/*
 * A base operand plus an alias; equality also compares the inherited fields.
 */
package com.drarenor.athena.executionengine.model.input.SolutinStep;

import lombok.EqualsAndHashCode;

import lombok.Data;

@Data
@EqualsAndHashCode(callSuper = true)
public class DataObject extends BaseObject {
    private String alias;
}

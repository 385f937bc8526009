/*
 * Orders results by a data object in the given order direction.
 */
package com.drarenor.athena.executionengine.model.input.SolutinStep;

import lombok.Data;

@Data
public class Sort {
    private DataObject dataObject;
    private String order;
}

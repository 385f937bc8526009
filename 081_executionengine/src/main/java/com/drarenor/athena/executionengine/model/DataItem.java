/*
 * Names one requested data item and its type, as listed in a data description.
 */
package com.drarenor.athena.executionengine.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DataItem {
    private String name;
    private String type;
}

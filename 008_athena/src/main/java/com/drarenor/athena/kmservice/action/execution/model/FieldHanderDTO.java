/*
 * Lombok data holder pairing a count with a set of required-field full paths.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class FieldHanderDTO {
    private int count;
    private Set<String> requiredFieldFullPathSet;
}

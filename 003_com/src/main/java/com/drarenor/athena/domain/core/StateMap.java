/*
 * Links one input state to named output states within a group.
 */
package com.drarenor.athena.domain.core;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import java.util.HashMap;
import java.util.Map;

@Getter
@Setter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class StateMap {
    private String group;
    // equality is based on the input state only
    @EqualsAndHashCode.Include
    private String input;
    /**
     * Starts as an empty map, so it is non-null until a setter replaces it.
     */
    private Map<String, String> output = new HashMap<>();
}

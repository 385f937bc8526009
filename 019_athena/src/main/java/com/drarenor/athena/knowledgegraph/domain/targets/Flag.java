/*
 * Wraps a nullable Boolean flag behind a factory method.
 */
package com.drarenor.athena.knowledgegraph.domain.targets;

import lombok.Data;

@Data
public class Flag {

    private Boolean flag;

    /**
     * Takes a primitive boolean, so a Flag built here never has a null flag.
     */
    public static Flag getInstance(boolean value) {
        Flag instance = new Flag();
        instance.setFlag(value);
        return instance;
    }
}

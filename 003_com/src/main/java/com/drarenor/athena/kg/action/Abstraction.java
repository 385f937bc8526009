package com.drarenor.athena.kg.action;

import lombok.Data;

/**
 * A value that is replaced by its dictionary entry; dimension is a set of flags saying which of
 * tenant, product and operation unit the entry depends on.
 */
@Data
public class Abstraction {

    /**
     * Flags are powers of two and combine by OR: tenant|unit gives 5.
     */
    public static final int tenant = 1;

    public static final int product = 2;

    public static final int unit = 4;

    private String key;

    private Integer dimension;
}

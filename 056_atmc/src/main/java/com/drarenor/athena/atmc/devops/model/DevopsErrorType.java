/*
 * Maps the two error flags to integers: Ok is 0 and Error is 1.
 */
package com.drarenor.athena.atmc.devops.model;

/**
 * DevopsErrorType
 */
public enum DevopsErrorType {
    Ok(0),
    Error(1);

    private final Integer value;

    DevopsErrorType(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}

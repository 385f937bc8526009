/*
 * Message type codes; the single entry has integer value 1, read through getValue.
 */
package com.drarenor.athena.atmc.bpm;

/**
 * SdMqType
 */
public enum SdMqType {
    IdOfBpmActivity(1);

    private final Integer value;

    SdMqType(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}

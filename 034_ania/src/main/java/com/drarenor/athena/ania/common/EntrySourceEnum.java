/*
 * Two entry sources, NNA and ANIA, each paired with a lowercase code string.
 */
package com.drarenor.athena.ania.common;

public enum EntrySourceEnum {
    NNA("nna"),
    ANIA("ania");

    String code;

    public String getCode() {
        return code;
    }

    EntrySourceEnum(String code) {
        this.code = code;
    }
}

/*
 * IM supplier constants, each mapped to the lowercase name that getValue returns.
 */
package com.drarenor.athena.ania.common.enums;

/**
 * IM suppliers.
 */
public enum SupplierTypeEnum {

    YUNXIN("yunxin"),

    AGORA("agora"),

    OPENFIRE("openfire");

    private final String value;

    SupplierTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

/*
 * Gives each data-map database kind its name string, read through getValue.
 */
package com.drarenor.athena.kmservice.constants;

public enum DataMapDb {
    DATAMAP("datamap"),
    DATAMAPTENANT("datamapTenant");

    private final String value;

    DataMapDb(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

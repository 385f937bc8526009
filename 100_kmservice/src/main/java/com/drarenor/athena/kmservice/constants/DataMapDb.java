/*
 * Holds two data map collection names, each read through the Lombok-generated getValue.
 */
package com.drarenor.athena.kmservice.constants;

import lombok.Getter;

public enum DataMapDb {

    /**
     * 数据集合名
     */
    DATAMAP("datamap"),

    DATAMAPTENANT("datamapTenant");

    DataMapDb( String value){
        this.value=value;
    }

    @Getter
    private final String value;

}

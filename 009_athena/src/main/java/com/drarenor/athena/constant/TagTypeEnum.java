/*
 * Tag type codes. Each code equals the constant name except OPEN_WINDOW, whose code is DIALOG.
 */
package com.drarenor.athena.constant;

public enum TagTypeEnum {

    ORDER("ORDER"),
    ROLE("ROLE"),
    ACTIVITY("ACTIVITY"),
    ROLE__ACTIVITY("ROLE__ACTIVITY"),
    OPEN_WINDOW("DIALOG")
    ;
    private String code;

    TagTypeEnum(String code){
        this.code = code;
    }

    public String getCode(){
        return this.code;
    }

}

/*
 * Maps email template states to integer values: STOP is 0, INUSE is 1 and INVALID is 2, read
 * through getValue.
 */
package com.drarenor.athena.atmc.common.enums;

public enum  EmailTemplateStateEnum {
    STOP(0),INUSE(1),INVALID(2);

    private Integer value;

    private EmailTemplateStateEnum(Integer value){
        this.value = value;
    }

    public Integer getValue(){
        return value;
    }
}

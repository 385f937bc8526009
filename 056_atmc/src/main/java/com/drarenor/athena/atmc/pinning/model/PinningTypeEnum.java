/*
 * Numeric pinning target kinds: PROJECT maps to 1 and TASK to 2.
 */
package com.drarenor.athena.atmc.pinning.model;

public enum  PinningTypeEnum {
    /**
     * 任务类型
     */
    PROJECT(1)
    ,TASK(2);

    private int type;

    PinningTypeEnum(int type){
        this.type = type;
    }

    public int getType(){
        return this.type;
    }
}

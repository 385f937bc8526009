package com.drarenor.athena.atmc.common.constant;

/**
 *  代办的变更的类型
 */
public enum PtmBacklogChangeTypeEnum {

    /**
     * 转交
     */
    HANDOVER


    ;


    //目前只有转交

}

package com.drarenor.athena.atmc.enums;

/**
 * PtmCardTypeEnum
 */
public enum PtmCardTypeEnum {
    TASK,
    PROJECT;
}

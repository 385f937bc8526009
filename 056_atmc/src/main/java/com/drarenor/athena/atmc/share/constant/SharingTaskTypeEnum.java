package com.drarenor.athena.atmc.share.constant;

/**
 * SharingTaskTypeEnum
 */
public enum SharingTaskTypeEnum {
    TASK;
}

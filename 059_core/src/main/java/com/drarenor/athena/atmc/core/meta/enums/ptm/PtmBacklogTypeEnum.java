package com.drarenor.athena.atmc.core.meta.enums.ptm;

/**
 * PtmBacklogTypeEnum
 */
public enum PtmBacklogTypeEnum {
    REPLY_CROSS_TENANT;
}

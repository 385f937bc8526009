package com.drarenor.athena.apimgmt.enums;

public enum SyncTypeEnum {
    SYNC, FASYNC
}

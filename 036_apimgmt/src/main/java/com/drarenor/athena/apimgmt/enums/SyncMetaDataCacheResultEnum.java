package com.drarenor.athena.apimgmt.enums;

public enum SyncMetaDataCacheResultEnum {
    RESULT
}

package com.drarenor.athena.apimgmt.enums;

public enum MessageSampleArchiveTypeEnum {
    ZIP
}

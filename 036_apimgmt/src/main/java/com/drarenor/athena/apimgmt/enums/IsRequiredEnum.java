package com.drarenor.athena.apimgmt.enums;

public enum IsRequiredEnum {
    Y, N
}

package com.drarenor.athena.apimgmt.enums;

public enum ApiVersionEnum {
    API_NAME, API_VERSION, TENANT_ID_FULL_MATCHING
}

package com.drarenor.athena.apimgmt.enums;

public enum DeveloperRoleEnum {
    REQUESTER, PROVIDER
}

/*
 * Types are held as the strings "1" to "4". getValue and getType return the same field, so
 * comparing them with Integer flags needs a conversion first.
 */
package com.drarenor.athena.semc.common.enums;

/**
 * 预置应用类型
 */
public enum PreinstalledApplicationTypeEnum {

    BS_APPLICATION("1"),//bs应用
    CS_APPLICATION("2"),//cs应用
    SPECIAL_APPLICATION("3"),//特殊应用
    IAM_APPLICATION("4");//自建应用

    private final String value;

    PreinstalledApplicationTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return value;
    }
}

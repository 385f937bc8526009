/*
 * Each operation carries a lowercase operate string and a version string. Both constants hold
 * version 2.0, so the version alone cannot tell them apart.
 */
package com.drarenor.athena.athenadeployer.enums;

/**
 * 环境操作：发版与切版
 */
public enum EnvOperateEnum {
    PUBLISH("publish", "2.0"),
    SWITCH("switch", "2.0");

    private final String operate;

    private final String version;

    EnvOperateEnum(String operate, String version) {
        this.operate = operate;
        this.version = version;
    }

    public String getOperate() {
        return operate;
    }

    public String getVersion() {
        return version;
    }
}

package com.drarenor.athena.cdme.constant;

public final class FieldConstant {

    /**
     * 租户 sid 缓存的过期秒数 (一天)
     */
    public static final Long CDCTSID_EXPIRE = 24 * 60 * 60L;

    private FieldConstant() {
    }
}

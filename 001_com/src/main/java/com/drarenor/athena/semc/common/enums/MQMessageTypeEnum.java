/*
 * Each code string equals its constant's name, so NEWS_LIKE.getCode() and NEWS_LIKE.name() give
 * the same text.
 */
package com.drarenor.athena.semc.common.enums;

/**
 * Message types of the common work queue.
 */
public enum MQMessageTypeEnum {

    NEWS_LIKE("NEWS_LIKE"),
    NEWS_FAVORITE("NEWS_FAVORITE"),
    NEWS_CANCEL_FAVORITE("NEWS_CANCEL_FAVORITE"),
    NEWS_SEND_NOTICE("NEWS_SEND_NOTICE");

    private final String code;

    MQMessageTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

package com.drarenor.athena.cdme.core.enums;

import lombok.Getter;

/**
 * 处理结果: 成功标记与消息
 */
@Getter
public enum ResultEnum {

    RULE_SCHEDULE_SUCCESS(true, "侦测规则排程同步处理成功");

    private final boolean success;

    private final String message;

    ResultEnum(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean getSuccess() {
        return success;
    }
}

/*
 * Three switch outcomes, each holding a type string and a message template with two %s slots.
 */
package com.drarenor.athena.athena_deployer_service.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * ESP action 1.0 切换到 2.0 的结果
 */
@Getter
@AllArgsConstructor
public enum EspSwitchMsgEnum {

    UPDATE_SUCCESS("success", "actionId:%s 更新成功%s"),
    NOT_NEED_UPDATE("notNeedUpdate", "actionId:%s 无需更新：%s"),
    UPDATE_FAIL("fail", "actionId:%s 更新失败：%s");

    private final String type;

    private final String msg;

    /**
     * String.format puts actionId in the first slot and reason in the second; for example,
     * UPDATE_FAIL with "a1" and "timeout" starts with "actionId:a1" and ends with "timeout".
     */
    public String formatMsg(String actionId, String reason) {
        return String.format(msg, actionId, reason);
    }
}

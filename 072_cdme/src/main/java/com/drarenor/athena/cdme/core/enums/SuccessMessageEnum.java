/*
 * Holds code and message pairs for the three ways detection ends successfully: no data detected
 * while the rule says not to continue, no data left after deduplication, and every paged execution
 * succeeding.
 */
package com.drarenor.athena.cdme.core.enums;

public enum SuccessMessageEnum {
    // 成功结束
    MONITOR_DATA_EMPTY("P.ME.SUCCESS.0001", "侦测到的数据为空且数据为空时不再继续发起流程,侦测处理结束！"),
    DUP_DATA_EMPTY("P.ME.SUCCESS.0002", "去重后数据为空,无需调用执行,侦测处理结束！"),
    ALL_PAGE_SUCCESS("P.ME.SUCCESS.0003", "分页发起执行全部成功，请查看！")
    ;

    private String code;
    private String message;

    SuccessMessageEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

package com.drarenor.athena.schedulemanager.core.dict;

/**
 * 排程操作类型: 1 新增, 3 停用, 4 删除, 5 启用, each mapped to its DAP schedule service method.
 */
public final class TypeDict {

    private TypeDict() {
    }

    /**
     * Type 2 has no method. It and any other unlisted value throw IllegalArgumentException.
     */
    public static String getMethodName(int callType) {
        switch (callType) {
            case 1:
                return "addSchedules";
            case 3:
                return "disableSchedules";
            case 4:
                return "removeSchedules";
            case 5:
                return "enableSchedules";
            default:
                throw new IllegalArgumentException("unknown schedule call type " + callType);
        }
    }
}

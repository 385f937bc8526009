/*
 * Maps three-digit action status codes to descriptions of how a detection run ended. Going by the
 * descriptions, the first digit says whether data remained after deduplication, the second whether
 * the rule still starts a flow when there is no data, and the third whether starting the flow
 * succeeded.
 */
package com.drarenor.athena.cdme.core.enums;

public enum MonitorOpsActionStatusEnum {
    ACTION_STATUS_000("000","去重后没有数据，定义为无数据不发流程，不发起流程"),
    ACTION_STATUS_010("010","去重后没有数据，定义为无数据仍发起流程，发起流程失败"),
    ACTION_STATUS_011("011","去重后没有数据，定义为无数据仍发起流程，发起流程成功"),

    ACTION_STATUS_100("100","去重后有数据，定义为无数据不发流程，发起流程失败"),
    ACTION_STATUS_101("101","去重后有数据，定义为无数据不发流程，发起流程成功"),
    ACTION_STATUS_110("110","去重后有数据，定义为无数据仍发起流程，发起流程失败"),
    ACTION_STATUS_111("111","去重后有数据，定义为无数据仍发起流程，发起流程成功");

    private final String type;
    private final String desc;
    MonitorOpsActionStatusEnum(String type, String desc) {
        this.desc = desc;
        this.type = type;
    }

    /**
     * Returns the matching description rather than the constant. An unknown or null code gives an
     * empty string.
     */
    public static String getEnumByType(String type) {
        for(MonitorOpsActionStatusEnum itemEnum : values()) {
            if(itemEnum.getType().equals(type)) {
                return itemEnum.getDesc();
            }
        }
        return "";
    }

    public String getType() {
        return type;
    }
    public String getDesc() {
        return desc;
    }

}

/*
 * Assistant subtype ids. The values run 1 to 4 and then jump to 6 for FORECAST, with 5 unused, so
 * a type cannot be derived from the ordinal.
 */
package com.drarenor.athena.ania.common.enums;

public enum  AssistantSubTypeEnum {

    DATA(1,"数据类"),
    KNOWLEAGE(2,"知识类"),
    BUSINESS(3,"事务类"),
    COMPOSITE(4,"综合类"),
    FORECAST(6,"原生大模型（预测助理）");

    private Integer type;
    private String desc;

    public Integer getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    AssistantSubTypeEnum(Integer type, String desc) {
        this.type = type;
        this.desc = desc;
    }

}

/*
 * Three scene categories for assistants, numbered 1 to 3 in declaration order, each with a Chinese
 * description. The types are boxed Integers, so compare them with equals.
 */
package com.drarenor.athena.ania.common.enums;

public enum  AssistantSceneTypeEnum {

    SCENE_TYPE_DATA(1,"数据类"),
    SCENE_TYPE_KNOWLEDGE(2,"知识类"),
    SCENE_TYPE_BUSINESS(3,"事务类");

    private Integer type;
    private String desc;

    public Integer getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }


    AssistantSceneTypeEnum(Integer type, String desc) {
        this.type = type;
        this.desc = desc;
    }

}

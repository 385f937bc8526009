/*
 * Named assistants, each identified by an upper-case code string and given a Chinese display name.
 * The class has no lookup method, so callers compare against getCode themselves.
 */
package com.drarenor.athena.ania.common.enums;

public enum AssistantEnum {

    FCIHELPER("FCIHELPER","预测助理"),
    AIMHELPER("AIMHELPER","AI建模助理");
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    AssistantEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

}

package com.drarenor.athena.ania.common.enums;

/**
 * Intent types that an intent template answers.
 */
public enum IntentTypeEnum {

    NEW_PROJECT,

    NEW_TASK;

    /**
     * The constant of that name, or null when there is none.
     */
    public static IntentTypeEnum getTypeEnumByName(String name) {
        // Unlike valueOf, a null or unknown name gives null instead of an exception; case matters.
        for (IntentTypeEnum value : values()) {
            if (value.name().equals(name)) {
                return value;
            }
        }
        return null;
    }
}

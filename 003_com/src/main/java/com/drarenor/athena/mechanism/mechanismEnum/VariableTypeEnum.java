package com.drarenor.athena.mechanism.mechanismEnum;

import lombok.Getter;

/**
 * Where a condition's value comes from: a mechanism variable.
 */
@Getter
public enum VariableTypeEnum {

    /**
     * Key 1 is the only defined value, and there is no reverse lookup by key.
     */
    VARIABLE_VALUE(1);

    private final Integer key;

    VariableTypeEnum(Integer key) {
        this.key = key;
    }
}

package com.drarenor.athena.mechanism.mechanismEnum;


public enum VariableTypeEnum {

    VARIABLE_VALUE;

    private String key;
}

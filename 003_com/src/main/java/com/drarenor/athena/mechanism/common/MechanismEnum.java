/*
 * Groups small enums that each pair a constant with a string code. Lombok adds the constructor and
 * getCode. There is no lookup from a code back to its constant here, so turning a code into a
 * constant takes a scan over values().
 */
package com.drarenor.athena.mechanism.common;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Codes of the mechanism widgets as they stand in the stored mechanism definitions.
 */
public class MechanismEnum {

    @Getter
    @AllArgsConstructor
    public enum ComponentType {
        CHECK_VALID("checkValid"),
        OPEN_WINDOW("openWindow"),
        SELECTOR("selector");

        private final String code;
    }

    /**
     * The codes are camelCase while the names are upper snake case, so name() and getCode()
     * differ; for example, HIGH_GRADE has the code highGrade.
     */
    @Getter
    @AllArgsConstructor
    public enum ConditionType {
        HIGH_GRADE("highGrade"),
        LIMIT_CONDITION("limitCondition"),
        PRIMARY("primary"),
        STANDARD("standard");

        private final String code;
    }

    @Getter
    @AllArgsConstructor
    public enum FieldValueType {
        DATE("date");

        private final String code;
    }

    @Getter
    @AllArgsConstructor
    public enum LimitActionType {
        LIMIT_ACTION("limitAction");

        private final String code;
    }

    /**
     * Each operator code is its constant name in lower case; for example, GTE has the code gte and
     * BETWEEN has between.
     */
    @Getter
    @AllArgsConstructor
    public enum OperateType {
        BETWEEN("between"),
        EQ("eq"),
        GT("gt"),
        GTE("gte"),
        LT("lt"),
        LTE("lte");

        private final String code;
    }

    /**
     * Only one right-hand source kind is defined here.
     */
    @Getter
    @AllArgsConstructor
    public enum RightCondType {
        MECHANISM_VARIABLE("mechanismVariable");

        private final String code;
    }
}

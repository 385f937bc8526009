/*
 * Holds the settings of one calculation rule: up to three source fields with formats and types,
 * the new field, and options for value type, precision, retention and exception handling.
 */
package com.drarenor.athena.executionengine.trans.pojo.dto;

import lombok.Data;

/**
 * One calculation rule of a calculate step.
 */
@Data
public class CalculateRuleDto {
    private String calcType;
    private String fieldA;
    private String fieldB;
    private String fieldC;
    private String formatA;
    private String formatB;
    private String formatC;
    private String fieldAType;
    private String fieldBType;
    private String fieldCType;
    private String newField;
    private String valueType;
    private String suffix;
    private String valueLength;
    private String precision;
    private String retain;
    /**
     * A primitive int, so an unset value reads as 0, not null.
     */
    private int intervalDays;
    private String precisionType;
    private String exceptionHandling;
}

/*
 * Plain settings for one statistic: the method, source fields and new field, precision and
 * exception handling, plus sorting, positions, rate and iteration limit, all kept as strings.
 */
package com.drarenor.athena.executionengine.trans.pojo.element;

import java.util.List;

import lombok.Data;

/**
 * One statistic of a group step.
 */
@Data
public class Statistic {
    private String statisticalMethod;
    private String newField;
    private String precision;
    private String precisionType;
    private String type;
    private List<String> statisticalFields;
    private String exceptionHandling;
    private String sortName;
    private String mode;
    private String direction;
    private String startPos;
    private String endPos;
    private String rate;
    private String maximumIterations;
}

/*
 * Plain settings for a completion check: day, day type, unit, range, job, field, data state and
 * variable code as strings, with the full path, business field source and business condition left
 * untyped.
 */
package com.drarenor.athena.mechanism.pre.parts;

import lombok.Data;

@Data
public class CheckComplete {

    private String checkUnit;

    private String dataStateCode;

    private Object fullPath;

    private String checkDayType;

    private String checkJob;

    private Object businessFieldSource;

    private String checkVariableCode;

    private String checkRange;

    private Object businessCondition;

    private String checkField;

    private String checkDay;
}

/*
 * Sets when a task is expected to finish. It is either a span of time given by a unit type and an
 * amount, or a due date taken from a document field through dueDateRule. dueDateType picks which
 * of the two applies.
 */
package com.drarenor.athena.domain.definition.times;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class ExpectedDuration {

    @ApiModelProperty(value = "类型",
            allowableValues = "second, minute, hour, day, month, yearly")
    private String type;

    /**
     * Primitive int, so it reads 0 when never set, while dueDateType stays null.
     */
    @ApiModelProperty("值")
    private int value;

    /**
     * 1 selects the type/value span and 2 selects dueDateRule; the setter accepts any Integer,
     * including null.
     */
    @ApiModelProperty(value = "设定预计完成时间",
            notes = "1：使用预计完成时间(预计作业时间)\r\n2：使用预计完成日期(单据字段)",
            allowableValues = "1, 2")
    private Integer dueDateType;

    /**
     * Only expected to be set when dueDateType is 2, per the annotation notes.
     */
    @ApiModelProperty(value = "预计完成日期",
            notes = "使用预计完成日期时请设定此属性")
    private DueDateRule dueDateRule;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public Integer getDueDateType() {
        return dueDateType;
    }

    public void setDueDateType(Integer dueDateType) {
        this.dueDateType = dueDateType;
    }

    public DueDateRule getDueDateRule() {
        return dueDateRule;
    }

    public void setDueDateRule(DueDateRule dueDateRule) {
        this.dueDateRule = dueDateRule;
    }
}

/*
 * Defines milestone display states, each pairing a numeric code with an icon style key. Jackson
 * writes a state as its bare number through toValue and reads it back through fromValue, so the
 * codes form the JSON format and must stay unique; the icon never appears in JSON.
 */
package com.drarenor.athena.atmc.sdk.meta.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum MilestoneState {
    /**
     * 完成
     */
    COMPLETED(10,"stone-completed"),
    /**
     * 逾期完成
     */
    OVERDUE_COMPLETED(20,"stone-overdue-completed"),
    /**
     * 父任务完成
     */
    PARENT_COMPLETED(30,"stone-parent-completed"),
    /**
     * 异常变更(执行中)
     */
    NORMAL_CHANGED(40,"stone-normal-changed"),
    /**
     * 父任务异常(执行中)
     */
    NORMAL_PARENT(50,"stone-normal-parent"),
    /**
     * 执行中
     */
    NORMAL(60,"stone-normal"),
    /**
     * 异常变更(逾期)
     */
    OVERDUE_CHANGED(70,"stone-overdue-changed"),
    /**
     * 父任务异常(逾期)
     */
    OVERDUE_PARENT(80,"stone-overdue-parent"),
    /**
     * 逾期
     */
    OVERDUE(90,"stone-overdue"),

    /**
     * 异常变更(未开始)
     */
    EXCEPTION_CHANGED(100,"stone-exception-changed"),
    /**
     * 父任务异常(未开始)
     */
    EXCEPTION_PARENT(110,"stone-exception-parent"),
    /**
     * 未达成(未开始)
     */
    EXCEPTION(120,"stone-exception"),
    /**
     * 异常变更(逾期未开始)
     */
    EXCEPTION_OVERDUE_CHANGED(130,"stone-exception-overdue-changed"),
    /**
     * 未达成（逾期未开始）
     */
    EXCEPTION_OVERDUE(140,"stone-exception-overdue"),

    /**
     * 未开始
     */
    BEFORE_START(150,"stone-before-start"),
    /**
     * 父任务未开始
     */
    BEFORE_START_PARENT(160,"stone-before-start-parent"),

    /**
     * 只有50%的进度
     */
    HALF_PROGRESS(170,"stone-half-progress"),

    /**
     * 对应只有已完成、父任务完成、逾期完成三种进度
     */
    DISABLED_PROGRESS(180,"stone-disabled-progress");



    /**
     * Codes run from 10 to 180 in steps of 10. fromValue returns the first match in declaration
     * order, so a duplicate code would hide later constants.
     */
    private final Integer number;
    private final String icon;

    @JsonCreator
    public static MilestoneState fromValue(int value) {
        for (MilestoneState milestoneState : values()) {
            // The Integer field is unboxed here, so this compares values, not references.
            if (milestoneState.number == value) {
                return milestoneState;
            }
        }
        // An unknown code, such as 15, yields null rather than an exception, so callers must
        // handle null.
        return null;
    }

    @JsonValue
    public int toValue() {
        return this.number.intValue();
    }

    MilestoneState(Integer number, String icon) {
        this.number = number;
        this.icon = icon;
    }

    public Integer getNumber() {
        return number;
    }

	public String getIcon() {
		return icon;
	}

}

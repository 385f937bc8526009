/*
 * Timing codes for email notices, each paired with a Chinese description.
 */
package com.drarenor.athena.set.part;

import java.util.Arrays;

import lombok.Getter;

/**
 * When a set's email notice is sent.
 */
@Getter
public enum EmailNoticeTimingEnum {

    TASK_BEGIN("taskBegin", "任务开始"),
    TASK_END("taskEnd", "任务完成"),
    PROJECT_BEGIN("projectBegin", "项目开始"),
    PROJECT_END("projectEnd", "项目结束");

    private final String code;

    private final String desc;

    EmailNoticeTimingEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Matches the code exactly and case-sensitively, and any unknown code falls back to
     * TASK_BEGIN; for example, getByCode("projectEnd") gives PROJECT_END, while getByCode(null)
     * and getByCode("x") both give TASK_BEGIN.
     */
    public static EmailNoticeTimingEnum getByCode(String code) {
        return Arrays.stream(values()).filter(e -> e.code.equals(code)).findFirst().orElse(TASK_BEGIN);
    }
}

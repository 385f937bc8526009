/*
 * Enumerates the card page codes, each carrying its hyphenated string form, such as "task-card".
 */
package com.drarenor.athena.atmc.dev.platform.model;

/**
 * 卡片页面编码
 */
public enum PageCode {
    TASK_CARD("task-card"),
    PROJECT_CARD("project-card");

    private final String value;

    PageCode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

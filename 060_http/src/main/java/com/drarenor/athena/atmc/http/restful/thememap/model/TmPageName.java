/*
 * Lists the page names used with the theme map, each bound to a hyphenated string such as
 * task-card. getValue and getCategory both return that same string, so they are interchangeable.
 * To turn a string back into a constant, compare it with getValue, because valueOf expects the
 * constant name.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

/**
 * 主题地图的页面名称
 */
public enum TmPageName {
    TASK_DETAIL_NAME("task-detail"),
    TASK_CARD_NAME("task-card"),
    PROJECT_CARD_NAME("project-card"),
    PROJECT_DETAIL_NAME("project-detail");

    private final String value;

    TmPageName(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getCategory() {
        return value;
    }
}

/*
 * Four search record types whose stored string equals the constant name, so getType() on my_task
 * returns "my_task".
 */
package com.drarenor.athena.atmc.search.dto;

/**
 * SearchRecordTypeEnum
 */
public enum SearchRecordTypeEnum {
    my_task("my_task"),
    my_project("my_project"),
    team_task("team_task"),
    team_project("team_project");

    private final String type;

    SearchRecordTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}

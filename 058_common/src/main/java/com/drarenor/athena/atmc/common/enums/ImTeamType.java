/*
 * Team kinds, each bound to a fixed integer: ProjectTeam is 1 and TaskTeam is 2.
 */
package com.drarenor.athena.atmc.common.enums;

/**
 * ImTeamType
 */
public enum ImTeamType {
    ProjectTeam(1),
    TaskTeam(2);

    private final Integer value;

    ImTeamType(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}

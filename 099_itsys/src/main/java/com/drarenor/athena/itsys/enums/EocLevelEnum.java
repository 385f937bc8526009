/*
 * Levels company, site and region, each exposed as its lowercase string through getLevel.
 */
package com.drarenor.athena.itsys.enums;

public enum EocLevelEnum {
    COMPANY ("company"),
    SITE ("site"),
    REGION ("region");

    private final String level;

    private EocLevelEnum(String pLevel) {
        level = pLevel;
    }

    public String getLevel() {
        return level;
    }
}

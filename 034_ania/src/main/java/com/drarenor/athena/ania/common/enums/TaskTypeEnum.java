package com.drarenor.athena.ania.common.enums;

/**
 * Task types that the cards belong to (2 consult and 3 collect are the older ones).
 */
public enum TaskTypeEnum {

    /**
     * Types 2 and 3 have no constant here, so getType never returns them; the numbers run 4 to 12.
     */
    MEETING(4),

    MEETINGPENDING(5),

    COLLECT_TASK(6),

    COLLECT_VISIT_METHODS(7),

    GP_INPUT(8),

    COLLECT_CONFERENCELIST_TASK(9),

    CONFERENCE_INFO_CONFIRM_TASK(10),

    CONFERENCE_SIGNIN_TASK(11),

    MEAL_VOUCHER_ISSUANCE(12);

    private final int type;

    TaskTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

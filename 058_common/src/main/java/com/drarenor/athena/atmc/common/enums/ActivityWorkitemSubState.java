/*
 * Enumerates the sub-states of an activity work item, each paired with an integer code. The
 * @EnumValue field is what MyBatis-Plus stores, and @JsonValue makes Jackson write the constant as
 * that number; getValue returns the same code. Codes do not follow declaration order (HANDOVER 290
 * comes before END_RETRIEVE_REDO 190), so compare by code, not by ordinal.
 */
package com.drarenor.athena.atmc.common.enums;

import com.baomidou.mybatisplus.annotation.EnumValue;
import com.baomidou.mybatisplus.annotation.IEnum;
import com.fasterxml.jackson.annotation.JsonValue;

public enum  ActivityWorkitemSubState implements IEnum<Integer> {
    NORMAL(0),
    COMPLETED(10),
    END_TERMINATION_TASK(20),
    END_OTHER_USER_COMPLETED(30),
    END_FORWARD_COUNTERSIGN(50),
    END_RETURN_RE_SIGN(60),
    END_TERMINATION(80),
    END_TASK_UNDO(90),
    END_OTHER_ACTIVITY_CLOSED(100),
    end_reassign(110),
    end_other_RETURN_RE_SIGN (120),
    END_OTHER_FORWARD_COUNTERSIGN (130),
    END_BACKWARD_COUNTERSIGN(140),
    END_RETURN_REDO(150),
    END_OTHER_RETURN_REDO(160),
    AUTO_DISPATCH_PROCESS(260),
    HANDOVER(290),
    END_RETRIEVE_REDO(190),
    END_RETRIEVE_RESIGN(200);

    @EnumValue
    @JsonValue
    private int code;

    public int getCode() {
        return code;
    }

    private ActivityWorkitemSubState(int code) {
        this.code = code;
    }

    @Override
    public Integer getValue() {
        return code;
    }
}

/*
 * Maps each constant to a database table name string, which getValue returns through MyBatis-Plus
 * IEnum; for example, bpmActivityWorkitem gives "bpm_activity_workitem".
 */
package com.drarenor.athena.atmc.common.enums;

import com.baomidou.mybatisplus.annotation.IEnum;

public enum  FlowEngineTableEnum implements IEnum<String> {
    bpmActivityWorkitem("bpm_activity_workitem"), backlog("backlog"),
    bpmActivityStep("bpm_activity_step"), bpmActivity("bpm_activity"), activity("activity")
    , task("task"), bpmProcess("bpm_process");

    private String _value;

    FlowEngineTableEnum(String v) {
        _value = v;
    }

    @Override
    public String getValue() {
        return _value;
    }
}

package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;

/**
 * 任务卡状态: 字段值等于 stateValue 时显示 state
 */
@Data
public class TmStateField {
    /**
     * Name of the field whose value decides whether state applies.
     */
    private String field;
    private String stateValue;
    private String state;
}

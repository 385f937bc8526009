/*
 * Single-constant enum implementing MyBatis-Plus IEnum, whose getValue returns the stored string
 * "report" rather than the ordinal.
 */
package com.drarenor.athena.adt.agileReport.constant.event;

import com.baomidou.mybatisplus.core.enums.IEnum;

public enum  EventMqTypeEnum implements IEnum<String> {

    /**
     * Event mq type enum.
     */
    report("report");


    /**
     * The Value.
     */
    private String _value;

    EventMqTypeEnum(String value) {
        this._value = value;
    }

    @Override
    public String getValue() {
        return this._value;
    }
}

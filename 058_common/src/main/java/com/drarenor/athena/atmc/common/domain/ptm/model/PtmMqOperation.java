/*
 * Lists MQ message operations; MyBatis-Plus stores each by its string value, which matches the
 * constant name.
 */
package com.drarenor.athena.atmc.common.domain.ptm.model;

import com.baomidou.mybatisplus.annotation.IEnum;

import java.util.Objects;

public enum PtmMqOperation implements IEnum<String> {

    NONE("NONE"),
    ADD("ADD"),
    PINNING("PINNING"),
    CHANGE("CHANGE"),
    CLOSE("CLOSE"),
    OVERDUE("OVERDUE"),
    REMINDER("REMINDER")
    ;

    private String _value;

    PtmMqOperation(String v) {
        _value = v;
    }

    @Override
    public String getValue() {
        return _value;
    }

    /**
     * CHANGE maps to EDIT, and any other constant keeps its own value, so CLOSE gives CLOSE.
     */
    public String getMqttCategory(){
        if (Objects.equals(this.getValue(), PtmMqOperation.CHANGE.getValue())){
            return "EDIT";
        }
        return this.getValue();
    }

}

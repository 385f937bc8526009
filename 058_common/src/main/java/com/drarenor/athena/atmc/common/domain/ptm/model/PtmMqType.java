/*
 * Lists MQ message kinds; as a MyBatis-Plus IEnum each is stored through getValue, which returns
 * text identical to the constant name.
 */
package com.drarenor.athena.atmc.common.domain.ptm.model;

import com.baomidou.mybatisplus.annotation.IEnum;

public enum PtmMqType implements IEnum<String> {
    projectCard("projectCard"),
    project("project"),
    task("task"),
    workItem("workItem"),
    backlog("backlog"),
    dataConsistency("dataConsistency"),
    signInform("signInform");

    private String _value;

    PtmMqType(String v) {
        _value = v;
    }

    @Override
    public String getValue() {
        return _value;
    }
}

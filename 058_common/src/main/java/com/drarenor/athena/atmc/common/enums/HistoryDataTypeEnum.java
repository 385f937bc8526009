/*
 * Lists the history data categories, each carrying a camelCase string. Implementing MyBatis-Plus
 * IEnum makes that string, returned by getValue, the value persisted instead of the constant name;
 * getDatatype returns the same string.
 */
package com.drarenor.athena.atmc.common.enums;

import com.baomidou.mybatisplus.annotation.IEnum;

public enum HistoryDataTypeEnum implements IEnum<String> {

    PTM_PROJECT_CARD("ptmProjectCard"),
    PTM_BACKLOG("ptmBacklog"),
    TASK_PINNING_USER("taskPinningUser"),
    TASK_WORKITEM_MESSAGE("taskWorkitemMessage"),
    ATMC_BK("atmcBk");

    private String datatype;

    HistoryDataTypeEnum(String datatype){
        this.datatype=datatype;
    }

    public String getDatatype() {
        return getValue();
    }

    @Override
    public String getValue() {
        return datatype;
    }
}

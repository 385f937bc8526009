/*
 * Maps a source column key to a display label; getDesc is the only lookup and matches on the
 * column string rather than on the constant name.
 */
package com.drarenor.athena.semc.common.enums;

import org.apache.commons.lang3.StringUtils;

public enum MaycurCulomnEnum {

    CODE("type","单据类型"),
    BUSINESSCODE("businessCode","单据号"),
    TYPE("name","申请事由"),
    NAME("reimUserName","申请人"),
    SUBMITTEDAT("coverName(departmentName)","费用归属"),
    SUBMITTER("submittedAt","提单时间"),
    SUBMITTEREMPLOYEEID("status","报销状态");

    private final String column;
    private final String desc;

    MaycurCulomnEnum(String column,String desc){
        this.column = column;
        this.desc = desc;
    }

    /**
     * Scans every constant for an exact, case-sensitive match on column. Null or empty input and
     * unknown keys return null. For example, "submittedAt" returns the submit-time label, and
     * "coverName(departmentName)" must match including its parentheses.
     */
    public static String getDesc(String column){
        if(StringUtils.isEmpty(column)){
            return null;
        }
        for (MaycurCulomnEnum compareColumns:MaycurCulomnEnum.values()) {
            if(compareColumns.getColumn().equals(column)){
                return compareColumns.getDesc();
            }
        }
        return null;
    }

    public String getColumn() {
        return column;
    }

    public String getDesc() {
        return desc;
    }
}

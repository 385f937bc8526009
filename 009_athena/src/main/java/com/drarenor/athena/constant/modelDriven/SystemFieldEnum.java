/*
 * Lists the system audit columns (creator and modifier id, name and time) with display names;
 * isContains tests whether a column code is one of them.
 */
package com.drarenor.athena.constant.modelDriven;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import lombok.Getter;

@Getter
public enum SystemFieldEnum {

    CREATE_BY("create_by","创建者"),
    CREATE_DATE("create_date","创建时间"),
    MODIFIED_BY("modified_by","修改者"),
    MODIFIED_DATE("modified_date","修改时间"),
    CREATOR_NAME("creator_name","创建者名称"),
    MODIFIER_NAME("modifier_name","修改者名称"),
    ;

    private final String code;

    private final String name;

    SystemFieldEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Exact, case-sensitive match against a set rebuilt on each call: "create_by" is true, while
     * "CREATE_BY" and null are false.
     */
    public static boolean isContains(String code) {
        Set<String> validOperations = new HashSet<>(Arrays.asList(CREATE_BY.getCode(), CREATE_DATE.getCode(), MODIFIED_BY.getCode(),MODIFIED_DATE.getCode(),CREATOR_NAME.getCode(),MODIFIER_NAME.getCode()));
        return validOperations.contains(code);
    }

}

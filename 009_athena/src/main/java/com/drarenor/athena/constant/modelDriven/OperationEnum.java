/*
 * Operations on a model, each with a request code, display name, newer code and type; the first
 * seven constants form the list the lookups scan, and the four DATA_ constants form a separate
 * list with no newer code. Each list is rebuilt on every call, so callers get a fresh mutable
 * ArrayList.
 */
package com.drarenor.athena.constant.modelDriven;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;

@Getter
public enum OperationEnum {

    //行为编码   行为消息名  	行为编码	     行为类型
    GET("detail.get","查询","detail.get", "detail"),
    GETLIST("list.get","列表查询","get", "list"),
    CREATE("create","创建","create", "create"),
    UPDATE("update","更新","update", "update"),
    DELETE("delete","删除","delete", "delete"),
    VALID("valid","生效","valid", "valid"),
    INVALID("invalid","失效","invalid", "invalid"),

    /**
     * These codes repeat the model codes create, update and delete, so getEnum("create") returns
     * CREATE, never DATA_CREATE.
     */
    DATA_GET("get","查询",null, "get"),
    DATA_CREATE("create","创建",null, "create"),
    DATA_UPDATE("update","更新",null, "update"),
    DATA_DELETE("delete","删除",null, "delete");

    private final String code;

    private final String name;

    private final String newCode;

    private final String type;

    OperationEnum(String code, String name, String newCode, String type) {
        this.code = code;
        this.name = name;
        this.newCode = newCode;
        this.type = type;
    }

    /**
     * Scans only getOperations(): "list.get" gives GETLIST, while "get" and null give null because
     * DATA_GET is not in that list.
     */
    public static OperationEnum getEnum(String code) {
        for (OperationEnum enums : getOperations()) {
            if (enums.getCode().equals(code)) {
                return enums;
            }
        }
        return null;
    }

    /**
     * Returns GETLIST, GET, CREATE, UPDATE and DELETE, plus VALID and INVALID when the flag is
     * true (five or seven entries); a null flag throws NullPointerException on unboxing.
     */
    public static List<OperationEnum> getOperationEnumList(Boolean isManageStatus) {
        List<OperationEnum> operationEnums = new ArrayList<>();
        operationEnums.add(GETLIST);
        operationEnums.add(GET);
        operationEnums.add(CREATE);
        operationEnums.add(UPDATE);
        operationEnums.add(DELETE);
        if (isManageStatus) {
            operationEnums.add(VALID);
            operationEnums.add(INVALID);
        }
        return operationEnums;
    }

    /**
     * Identity check against a fresh set, so DATA_CREATE and DATA_UPDATE are false even though
     * their codes match CREATE and UPDATE.
     */
    public static boolean isContains(OperationEnum operation) {
        Set<OperationEnum> validOperations = new HashSet<>(Arrays.asList(CREATE, UPDATE, VALID, INVALID));
        return validOperations.contains(operation);
    }

    public static boolean isContainValid(OperationEnum operation) {
        Set<OperationEnum> validOperations = new HashSet<>(Arrays.asList(VALID,INVALID));
        return validOperations.contains(operation);
    }

    /**
     * Translates a code through the same scan: "list.get" gives "get", "detail.get" stays
     * "detail.get", and unknown codes give null.
     */
    public static String getNewCode(String code) {
        for (OperationEnum enums : getOperations()) {
            if (enums.getCode().equals(code)) {
                return enums.getNewCode();
            }
        }
        return null;
    }

    public static List<OperationEnum> getOperations() {
        List<OperationEnum> operationEnums = new ArrayList<>();
        operationEnums.add(CREATE);
        operationEnums.add(DELETE);
        operationEnums.add(GET);
        operationEnums.add(UPDATE);
        operationEnums.add(VALID);
        operationEnums.add(INVALID);
        operationEnums.add(GETLIST);
        return operationEnums;
    }

    public static List<OperationEnum> getDataOperations() {
        List<OperationEnum> dataOperationEnums = new ArrayList<>();
        dataOperationEnums.add(DATA_CREATE);
        dataOperationEnums.add(DATA_DELETE);
        dataOperationEnums.add(DATA_GET);
        dataOperationEnums.add(DATA_UPDATE);
        return dataOperationEnums;
    }

}

package com.drarenor.athena.http.asset;

import java.util.List;

import lombok.Data;

/**
 * 行权限条件：逻辑（and/or）连接的条件与子条件组
 */
@Data
public class PermissionConditionResDto {
    private String logic;
    private List<Condition> conditions;
    private List<PermissionConditionResDto> children;

    @Data
    public static class Condition {
        private String field;
        private String operator;
        private Object value;
    }
}

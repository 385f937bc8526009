/*
 * A row-permission rule in which logic joins the children, and each child compares field to value
 * through operator.
 */
package com.drarenor.athena.http.asset;

import java.util.List;

import lombok.Data;

/**
 * 行权限条件：逻辑（and/or）连接的字段条件
 */
@Data
public class PermissionConditionResDto {
    private String logic;
    private List<Condition> children;

    @Data
    public static class Condition {
        private String field;
        private String operator;
        /**
         * Typed Object, so its runtime type depends on the deserializer.
         */
        private Object value;
    }
}

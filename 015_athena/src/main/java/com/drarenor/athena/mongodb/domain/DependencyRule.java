/*
 * Lombok-generated data holder for a dependency rule, evaluated either as simple or script type,
 * with mappings pairing a target value and path.
 */
package com.drarenor.athena.mongodb.domain;

import java.util.List;

import lombok.Data;

/**
 * 依赖规则
 */
@Data
public class DependencyRule {
    public static final String SIMPLE_TYPE = "simple";
    public static final String SCRIPT_TYPE = "script";

    // 规则类型，取值见 SIMPLE_TYPE / SCRIPT_TYPE
    private String type;

    private String script;

    private String targetType;

    private String depType;

    private List<String> targetManageContext;

    private List<Mapping> mappings;

    /**
     * Each mapping's two string fields get Lombok accessors; nothing here checks them.
     */
    @Data
    public static class Mapping {
        private String targetValue;
        private String targetPath;
    }
}

/*
 * Rules arrive as untyped maps in rules. The nested Rule and Trigger classes give a typed shape: a
 * key, a target schema, linked schemas, and a trigger point plus condition.
 */
package com.drarenor.athena.uibot.support.thememap.domain;

import lombok.Data;
import java.util.List;
import java.util.Map;

@Data
public class RuleDTO {
    private List<Map<String, Object>> rules;

    /**
     * 一条规则: key 为规则类型(如 hidden)，trigger 为触发点与条件
     */
    @Data
    public static class Rule {
        private String key;
        private String schema;
        private List<String> linkageSchemas;
        private Trigger trigger;
    }

    @Data
    public static class Trigger {
        private String point;
        private String condition;
    }
}

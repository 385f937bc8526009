/*
 * Config holds one Label, one Column, and three Data entries for group, filter and order, each
 * carrying an alias name and a default-effective setting.
 */
package com.drarenor.athena.atmc.common.domain.backlog;

import java.util.LinkedHashMap;

import lombok.Data;

/**
 * 卡片栏位设定：标签、栏位、分组、筛选与排序
 */
@Data
public class CardConfigDTO {
    private String aliasField;
    private Config config;

    @Data
    public static class Config {
        private Label label;
        private Column column;
        private Data group;
        private Data filter;
        private Data order;

        @lombok.Data
        public static class Label {
            private String aliasName;
            private String defaultEffective;
            private Style style;

            /**
             * An untyped string-keyed map whose LinkedHashMap base keeps the style entries in
             * insertion order.
             */
            public static class Style extends LinkedHashMap<String, Object> {
            }
        }

        @lombok.Data
        public static class Column {
            private String aliasName;
            private String valueType;
            private String defaultEffective;
        }

        @lombok.Data
        public static class Data {
        private String dataType;
        /**
         * Primitive, so it defaults to false when the JSON leaves it out.
         */
        private boolean normal;
            private String aliasName;
            private String defaultEffective;
        }
    }
}

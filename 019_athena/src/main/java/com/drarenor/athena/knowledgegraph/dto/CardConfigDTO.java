/*
 * Card configuration under an alias field: group, order and filter share the nested Data shape,
 * while label and column have their own types.
 */
package com.drarenor.athena.knowledgegraph.dto;

import lombok.Data;

@Data
public class CardConfigDTO {

    private String aliasField;

    private Config config;

    /**
     * Config's own annotation resolves to lombok.Data, because the nested Data class is only in
     * scope inside Config's body.
     */
    @Data
    public static class Config {

        /**
         * Group, order and filter all use the same Data type below.
         */
        private Data group;

        private Data order;

        private Data filter;

        private Label label;

        private Column column;

        @lombok.Data
        public static class Data {

            private String defaultEffective;

            private String aliasName;

            private String dataType;

            private Object lang;
        }

        @lombok.Data
        public static class Column {

            private String defaultEffective;

            private String aliasName;

            /**
             * Column carries valueType where Data carries dataType.
             */
            private String valueType;

            private Object lang;
        }

        @lombok.Data
        public static class Label {

            private String defaultEffective;

            private String aliasName;

            private Style style;

            private Object lang;

            /**
             * Also used by ReturnFieldVO for its style field.
             */
            @lombok.Data
            public static class Style {

                private String color;
            }
        }
    }
}

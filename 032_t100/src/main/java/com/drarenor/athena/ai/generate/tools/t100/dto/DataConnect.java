/*
 * Holds the configuration of one data connector as a tree of mutable, serializable beans whose
 * getters and setters Lombok generates. The top level carries the connector's identity, its run
 * conditions and its language map. An Option holds the HTTP request, the success rules, the
 * response schema, a flattened response tree and the pre- and post-processing scripts. The classes
 * contain no logic, so every field is null until a setter or a deserializer fills it.
 */
package com.drarenor.athena.ai.generate.tools.t100.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class DataConnect implements Serializable {
    /**
     * Kept as raw text; nothing here parses or evaluates it.
     */
    private String runOnlyIf;
    private String connectType;
    private String name;
    private String description;
    private String id;
    /**
     * Values are untyped Objects, so callers must cast whatever they read.
     */
    private Map<String, Object> lang;
    /**
     * A Boolean wrapper, so null (unset) stays distinct from false.
     */
    private Boolean runOnPageLoad;
    private Option option;

    @Setter
    @Getter
    public static class Option implements Serializable {
        private Request request;
        private Advanced advanced;
        private Response response;
        private ResponseTree responseTree;
        private PreProcess preProcess;
        /**
         * Reuses the PreProcess type, so pre- and post-processing share the same type-and-script
         * shape.
         */
        private PreProcess postProcess;

        // ====== 内部类 ======
        @Setter
        @Getter
        public static class Request implements Serializable {
            private String path;
            /**
             * Each header entry carries its own id and type along with the key and value.
             */
            private List<Headers> headers;
            private String method;
            /**
             * Holds both a structured json part and a raw content string, and nothing here
             * enforces which one applies.
             */
            private Body body;

            @Setter
            @Getter
            public static class Headers implements Serializable {
                private String id;
                private String type;
                private String value;
                private String key;

            }

            @Setter
            @Getter
            public static class Body implements Serializable {
                private Json json;
                private String type;
                private String content;

                @Setter
                @Getter
                public static class Json implements Serializable {
                    private Std_data std_data;

                    @Setter
                    @Getter
                    public static class Std_data implements Serializable {
                        /**
                         * The nesting Body.Json.Std_data.Parameter fixes the path at which these
                         * three values appear when serialized.
                         */
                        private Parameter parameter;

                        @Setter
                        @Getter
                        public static class Parameter implements Serializable {
                            /**
                             * 镜射公司别
                             */
                            private String site_no;
                            private String enterprise_no;
                            /**
                             * Is-drarenor-product
                             */
                            private String is_drarenor_product;

                        }
                    }
                }
            }
        }

        @Setter
        @Getter
        public static class Advanced implements Serializable {
            private String customSuccessCondition;
            /**
             * Typed as Object, so any JSON shape is accepted and the caller must inspect it.
             */
            private Object responseEvents;
            private SuccessStatusCode successStatusCode;

            @Setter
            @Getter
            public static class SuccessStatusCode implements Serializable {
                /**
                 * The range bounds and code list are all Strings, so any numeric comparison must
                 * parse them first.
                 */
                private String rangeStart;
                private String matchType;
                private String codeList;
                private String rangeEnd;

            }
        }

        @Setter
        @Getter
        public static class Response implements Serializable {
            private Meta meta;
            private String type;

            @Setter
            @Getter
            public static class Meta implements Serializable {
                /**
                 * Children can contain Children again, so the response schema can nest to any
                 * depth.
                 */
                private List<Children> children;
                private String dataType;
                private String name;
                private String id;

                @Setter
                @Getter
                public static class Children implements Serializable {
                    /**
                     * A Boolean wrapper, so a node may leave this flag unset (null) rather than
                     * false.
                     */
                    private Boolean isDataBody;
                    private List<Children> children;
                    private String dataType;
                    private String name;
                    private String description;
                    private String id;
                    private Map<String, Object> lang;

                }
            }
        }

        @Setter
        @Getter
        public static class ResponseTree implements Serializable {
            /**
             * Keeps camelCase and snake_case variants side by side (dataType and data_type, for
             * example), and nothing here keeps them in step.
             */
            private String fullPath;
            private Boolean isDataBody;
            private String dataType;
            private Description description;
            private String path;
            private String data_name;
            private Boolean is_array;
            /**
             * Both field and children are lists of Field, and Field has no children of its own, so
             * this tree stops one level below the root.
             */
            private List<Field> field;
            private List<Field> children;
            private String name;
            private String data_type;
            private String id;
            private Map<String, Object> lang;
            private String category;
            private String desc;

            @Setter
            @Getter
            public static class Description implements Serializable {
                /**
                 * One description string per locale, each possibly null.
                 */
                private String zh_TW;
                private String en_US;
                private String zh_CN;

            }

            @Setter
            @Getter
            public static class Field implements Serializable {
                private String fullPath;
                private String path;
                private String data_name;
                private Boolean is_array;
                private String dataType;
                private String name;
                private String data_type;
                private Description description;
                private String id;
                private Map<String, Object> lang;
                private String category;
                private String desc;

            }
        }

        @Setter
        @Getter
        public static class PreProcess implements Serializable {
            private String type;
            private String script;
        }
    }
}

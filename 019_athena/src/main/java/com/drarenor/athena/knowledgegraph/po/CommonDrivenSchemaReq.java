/*
 * Nests the request as model, then schema, then fields, indexes and a switch config; the model's
 * appInfo is a free-form fastjson JSONObject, so its keys are not checked here.
 */
package com.drarenor.athena.knowledgegraph.po;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Table-structure request of the common-driven product (commondriven.schema.update).
 */
@Data
public class CommonDrivenSchemaReq {

    private Model model;

    @Data
    public static class Model {

        private String code;

        private String description;

        private JSONObject appInfo;

        private Schema schema;
    }

    @Data
    public static class Schema {

        private String name;

        private String comment;

        /**
         * A String on the schema, while each Field has its own Boolean pk flag.
         */
        private String pk;

        private Boolean published;

        private Boolean system;

        private List<Field> fields;

        /**
         * A list of indexes despite the singular name, serialized under the key "index".
         */
        private List<Index> index;

        private SwitchCfg switchCfg;
    }

    @Data
    public static class Field {

        private String fieldId;

        private String fieldName;

        private String fieldType;

        /**
         * Scale and size are strings, so no numeric range is checked here.
         */
        private String scale;

        private String size;

        private String defaultValue;

        private Boolean pk;

        private Boolean system;

        private Boolean notNull;

        private Boolean unique;

        private Boolean autoIncrement;
    }

    /**
     * Chained setters return this, e.g. new Index().setId("a").setType("b").
     */
    @Data
    @Accessors(chain = true)
    public static class Index {

        private String id;

        private String type;

        /**
         * Members of the index, as a list of strings.
         */
        private List<String> member;
    }

    @Data
    public static class SwitchCfg {
    }
}

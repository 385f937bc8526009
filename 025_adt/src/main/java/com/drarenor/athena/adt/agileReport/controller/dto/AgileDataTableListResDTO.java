/*
 * Response listing dataset tables with a message. Each table holds its id, name, sentences,
 * product version and raw dataset map, plus separate dimension and measurement field lists that
 * share one Field shape of name, data type and description.
 */
package com.drarenor.athena.adt.agileReport.controller.dto;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class AgileDataTableListResDTO {

    private String msg;

    private List<DatasetTableData> tableList;

    @Data
    public static class DatasetTableData {

        private String tableId;

        private String tableName;

        private List<String> sentences;

        private String productVersion;

        private Map<String, Object> dataset;

        private List<Field> dimensionFields;

        private List<Field> measurementFields;

        @Data
        public static class Field {

            private String name;

            private String dataType;

            private String description;
        }
    }
}

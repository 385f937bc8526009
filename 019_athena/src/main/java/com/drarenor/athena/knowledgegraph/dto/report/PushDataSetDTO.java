/*
 * Payload that pushes report datasets: application code, name and version, plus a list of dataset
 * contents; both levels get Lombok builders, no-args and all-args constructors, so reordering
 * fields changes the all-args constructor's parameter order.
 */
package com.drarenor.athena.knowledgegraph.dto.report;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PushDataSetDTO {

    private String applicationCode;

    private String applicationName;

    private String version;

    private List<PushDataSetContentDTO> dataSetDto;

    /**
     * One dataset in the push; most parts are untyped Object, and measures is a List of Object.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class PushDataSetContentDTO {

        private String datasetId;

        private Object modelId;

        private Object modelCode;

        private String datasetName;

        /**
         * Raw Map with no key or value types.
         */
        private Map lang;

        private Object billingGoodsId;

        private Object dimensions;

        private List<Object> measures;

        private String description;

        private Object questions;

        private Object quickQuestion;

        private Object metrics;

        private Object modules;

        private Object entities;
    }
}

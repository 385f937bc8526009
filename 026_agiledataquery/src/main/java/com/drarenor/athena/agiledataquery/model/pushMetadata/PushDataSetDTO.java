/*
 * Describes pushed dataset metadata: application code, name and version plus a list of dataset
 * entries of the nested content type. Both types have package-private all-args constructors and no
 * no-args constructor, so code outside this package builds them via builder().
 */
package com.drarenor.athena.agiledataquery.model.pushMetadata;

import com.alibaba.fastjson.JSONObject;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

import java.util.List;
import java.util.Map;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Data
@Builder
public class PushDataSetDTO {

    /**
     * applicationCode 应用编码
     */
    private String applicationCode;

    /**
     * applicationName 应用程序名称
     */
    private String applicationName;

    /**
     * version 版本信息
     */
    private String version;

    /**
     * Left null, not empty, when the builder never sets it.
     */
    private List<PushDataSetContentDTO> dataSetDto;

    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    @Data
    @Builder
    public static class PushDataSetContentDTO{

        private String datasetId;

        private String datasetName;

        /**
         * Public, so it is reachable directly as well as through the generated getter and setter.
         */
        public Map<String, Map<String,String>> lang;

        private String billingGoodsId;

        private List<Object> dimensions;

        private List<Object> measures;

        private String description;

        private String modelId;
        private String modelCode;

        private List<JSONObject> questions;

        private String quickQuestion;

        private List<Object> metrics;

        private List<Object> entities;

        private List<Object> modules;

        /**
         * Boxed, so it stays null when unset.
         */
        private Integer queryMode;

    }
}

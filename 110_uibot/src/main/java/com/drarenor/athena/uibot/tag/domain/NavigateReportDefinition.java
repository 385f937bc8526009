/*
 * Lombok-built tag definition that describes navigation to a report: a report code, category, type
 * and schema, action parameters, a link title with its parameters, and a list of per-entry
 * details. Each detail may name its report code and category directly or through a ParamConfig
 * type/field pair.
 */
package com.drarenor.athena.uibot.tag.domain;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@Builder
public class NavigateReportDefinition extends TagDefinition {

    private String reportCode;
    private String reportCategory;
    private List<Object> actionParams;
    private String schema;
    private List<DetailData> details;
    private String applyCode;
    private String reportType;
    private String linkTitle;
    private Map linkTitleParam;
    private String displayType;

    /**
     * Only this constructor turns append on; instances made by the builder or the all-args
     * constructor skip setAppend(true).
     */
    public NavigateReportDefinition() {
        setAppend(true);
    }

    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    public static class ParamConfig {
        private String type;
        private String field;
    }

    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    public static class DetailData {
        private String title;
        private String reportCode;
        private String reportCategory;
        private List<Object> actionParams;
        private Integer order;
        private String reportType;
        private String parameterType;
        private List<String> thirdAppNames;
        private ParamConfig reportCodeParam;
        private ParamConfig reportCategoryParam;
    }

}

/*
 * Report scene that combines the dataset-style and table-style fields (model, measures, metrics,
 * schema, formula) with scene settings: data source, query mode, three Integer frequencies and a
 * business type.
 */
package com.drarenor.athena.knowledgegraph.dto.report;

import com.drarenor.athena.kg.report.hz.model.sence.BusinessTypeDTO;
import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class ReportSceneDTOs {

    private String description;

    private Object entities;

    private Object fieldSchema;

    private Object formula;

    private Object sceneTitle;

    private Object metrics;

    private Map lang;

    private String name;

    /**
     * Scene title and view type are untyped Object, so any JSON shape is kept as it is.
     */
    private Object viewType;

    private Object modelId;

    private List<Object> measures;

    private Object billingGoodsId;

    private String version;

    private Object modules;

    private Object modelCode;

    private Object prod;

    private Object productLine;

    private String appCode;

    private Object quickQuestion;

    private Object dimensions;

    private Object questions;

    private String code;

    private String dataSource;

    /**
     * Query mode and the three frequencies are boxed Integers, so null means unset, and no range
     * is checked in this class.
     */
    private Integer queryMode;

    private Integer dataFlowFrequency;

    private Integer flashFrequency;

    private Integer pageTurningFrequency;

    private BusinessTypeDTO businessType;
}

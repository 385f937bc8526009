package com.drarenor.athena.agiledataquery.dto;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.agiledataquery.model.sence.ReportSceneDTO;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * A data set (or metric) scene as the agile-data screens read it.
 */
@Data
public class ReportSceneDTOs {
    private String description;
    private List<Object> entities;
    private List<Object> fieldSchema;
    private String formula;
    private String sceneTitle;
    private List<Object> metrics;
    private Map lang;
    private String name;
    private String viewType;
    private String modelId;
    private List<Object> measures;
    private String billingGoodsId;
    private String version;
    private List<Object> modules;
    private String modelCode;
    private String prod;
    private List<String> productLine;
    private String appCode;
    private String quickQuestion;
    private List<Object> dimensions;
    private List<JSONObject> questions;
    private String code;
    private String actionId;
    private List<Object> businessType;
    private Object classification;
    private Integer queryMode;
    private String dataSource;
    private Integer dataFlowFrequency;
    private Integer flashFrequency;
    private Integer pageTurningFrequency;

    /** takes over the fields of a metric scene of the same name; the business type stays as it is */
    public void copyFromReportSceneDTO(ReportSceneDTO reportScene) {
        // Properties are matched by name, and a value that fails to convert is skipped instead of
        // throwing. businessType is excluded because the source holds one BusinessTypeDTO while
        // this class keeps a list. Source fields with no same-named field here are not copied.
        BeanUtil.copyProperties(reportScene, this, CopyOptions.create().setIgnoreError(true).setIgnoreProperties("businessType"));
    }
}

/*
 * Holds the settings for a report condition page: display text, data source and query inputs,
 * tags, submit behaviour and page data, together with the execution context. It carries no logic
 * of its own.
 */
package com.drarenor.athena.uibot.dto;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.PageInfo;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.SubmitType;
import com.drarenor.athena.uibot.domain.DataTag;

import java.util.List;
import java.util.Map;

import lombok.Data;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field at compile
 * time.
 */
@Data
public class ReportConditionPageDefineDTO {

    /**
     * 执行上下文对象
     */
    private ExecuteContext executeContext;

    /**
     * 页面设置
     */
    private String title;
    private String subTitle;
    private String description;
    private String subDescription;
    private String icon;
    /**
     * Primitive, so it reads false when never set, unlike the Boolean wrapper fields below, which
     * stay null.
     */
    private boolean defaultShow;
    private String dataStateCode;

    /**
     * 数据源设置
     */
    private DataSourceSetDTO dataSourceSet;
    private Map<String,Object> parameter;
    private Boolean useHasNext;
    private PageInfo pageInfo;
    private JSONArray sortInfo;
    /**
     * Raw Map element type, so each search entry is an untyped key-value map.
     */
    private List<Map> searchInfo;
    private JSONObject userSetting;

    private List<DataTag> dataTags;
    private String queryTagSuffix;
    private SubmitType submitType;
    private Boolean multipleSelectMerge;
    private List<SubmitAction> submitActions;
    private Boolean showSubmitActions;
    private List<OperationDTO> operations;
    private JSONObject settings;

    /**
     * 扩展字段
     */
    private Map<String, Object> extendedFields;

    private Boolean statusFlag;
    private Map<String, Object> pageData;

}

/*
 * Holds the configuration of one data state in an activity as a plain bean: its filter,
 * operations, submit actions, grid, paging, filter and layout settings. Lombok generates
 * accessors, constructors and a builder, and one derived check reports whether a custom layout
 * list is set.
 */
package com.drarenor.athena.uibot.activity.domain;

import com.drarenor.athena.uibot.activity.domain.gridsetting.GridSetting;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Lombok's all-args constructor takes the fields in declaration order, so reordering fields
 * changes its parameter order.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class TmDataState {
    private String code;
    private String dataFilterCode;
    private TmDataFilter dataFilter;
    private List<TmOperation> operations;
    private List<TmAction> submitActions;
    private Map<String, Object> extendedFields;
    private SubmitType submitType;
    private Boolean multipleSelectMerge;
    private List<TmSummaryField> summaryFields;
    private List<TmActivityStates> taskStates;
    private JSONObject settings;
    TmAction abortTaskAction; //终止节点按钮，用于展示莫个节点的操作按钮
    private List<String> submitSchemas;
    private Boolean mergeQuery;
    private Boolean enablePaging;
    private TmGridConfig gridConfig;
    private Map<String, List<TmScoreWords>> showMetadatas;
    private Boolean enableVirtualScrolling;
    private Boolean enableSelectAll;
    private TmFilterConfig filterConfig;

    //后端分页开关
    private Boolean enableBackEndPaging;

    /**
     * 表格的内容字段的子列表配置
     */
    private List<GridSetting> gridSettings;

    /**
     * Only the no-args constructor applies this default of true.
     */
    private Boolean autoAppendShelvedDataState = true; // 默认开启
    /*
      视图表单定义的tab页
    */
    private List<TmTab> tabs;

    private Boolean enableFilter; //筛选条件开关

    /**
     * DSL布局定义 - 用于自定义表单布局
     */
    private List<Object> layout;

    /**
     * 判断是否为DSL布局模式
     */
    @JsonIgnore
    public boolean isDslLayout() {
        // A null or empty layout list yields false. JsonIgnore keeps this derived flag out of
        // Jackson JSON output.
        return CollectionUtils.isNotEmpty(layout);
    }
}

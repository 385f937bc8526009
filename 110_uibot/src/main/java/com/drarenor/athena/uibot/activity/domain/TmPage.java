/*
 * Holds the configuration of one task page as a mutable bean with no logic of its own. Lombok's
 * @Data generates getters, setters, equals, hashCode and toString over every field. Only
 * enableDataState, rules and the two autoAppend flags start with a value; every other field stays
 * null until set.
 */
package com.drarenor.athena.uibot.activity.domain;

import com.drarenor.athena.uibot.activity.ReferenceReportParameter;
import com.drarenor.athena.uibot.activity.domain.gridsetting.GridSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class TmPage {

    private String title;

    private String subTitle;

    private String description;

    private String subDescription;

    private List<String> prePerformer;

    private List<String> subjectMatterTargets;

    private List<String> subjectMatter;

    private List<String> subjectMatterProperties;

    private List<String> roleAttention;

    private List<String> dataKeyProperties;

    private List<String> subjectExpect;

    private List<String> subjectShortfall;

    private List<String> showDataProperties;

    private List<TmOperation> operations;

    private List<TmAction> submitActions;

    /**
     * Boxed Boolean with no default, so callers reading it must handle null as well as true and
     * false; the same holds for mergeQuery and multipleSelectMerge.
     */
    private Boolean showSubmitActions;

    private Map<String, Object> extendedFields;

    private Boolean mergeQuery;

    private Boolean multipleSelectMerge;

    private SubmitType submitType;

    private List<TmSummaryField> summaryFields;

    private List<TmActivityStates> taskStates;

    /**
     * Free-form settings held as a net.sf.json JSONObject, so its keys follow no fixed schema
     * here.
     */
    private JSONObject settings;

    TmAction abortTaskAction;

    /**
     * Defaults to false, so data states count as disabled unless a caller sets this, even when
     * dataStates is filled.
     */
    private Boolean enableDataState = Boolean.FALSE;

    private List<TmDataState> dataStates;

    /**
     * 如果修改了 展示的数据字段属性，或者使用的栅格类，则属性customize为true
     */
    private Boolean isCustomize;

    /**
     * 在用户在修改归档之后，前端点重置后是否需要在该列表本身添加上pm-customized-table_original
     */
    private Boolean needOriginalLayout;

    private String dataSourceName;

    private Boolean statusFlag;

    /**
     * 存储节点对应的domain
     */
    private List<String> domain;

    /**
     * 存取用户自定义的字段
     */
    private List<TmCustomizeTags> customizeTags;

    /**
     * 树形配置
     */
    private TmTreeConfig treeConfig;

    /**
     * 是否支持查询时分页回传后端
     */
    private Boolean enablePaging;

    /**
     * 是否支持异步获取Grid控件数据
     */
    private Boolean enableBackEndPaging;

    /**
     * grid网格配置项设置
     */
    private TmGridConfig gridConfig;

    /**
     * 配置列表任务所支持的扩展、word案件等能力
     */
    private List<TmWordCapability> wordCapability;

    /**
     * 配置参照报表的主控字段
     */
    private List<ReferenceReportParameter> referenceReportParameters;

    /**
     * 配置列表任务结束确认之后是否自动追加结束状态
     */
    private Boolean autoAppendTerminateDataState = Boolean.TRUE;

    /**
     * 配置列表任务搁置确认之后是否自动追加搁置状态
     */
    private Boolean autoAppendShelvedDataState = Boolean.TRUE;

    /**
     * Elements are typed as plain Object, so readers must check or cast each entry themselves.
     */
    private List<Object> layout;

    /**
     * Starts as an empty list, so callers can iterate or add to it without a null check unless a
     * setter replaces it with null.
     */
    private List<Map<String, Object>> rules = new ArrayList<>();

    private List<GridSetting> gridSettings;

    /**
     * 工具说明
     */
    private String explanation;

    /**
     * 页签配置
     */
    private List<TmTab> tabs;
}

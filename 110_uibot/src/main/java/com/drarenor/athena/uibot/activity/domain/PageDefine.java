/*
 * Holds the configuration of one page as a serializable bean: texts, data source and paging
 * settings, submit and operation settings, table, tree and filter options, and the layout. Lombok
 * generates the accessors, equals, hashCode and toString. Fields marked JsonIgnore stay out of
 * Jackson output and input. The three checks at the end tell whether optional parts are present,
 * treating null the same as empty.
 */
package com.drarenor.athena.uibot.activity.domain;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.gridsetting.GridSetting;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.DataTag;
import com.drarenor.athena.uibot.domain.RelationTag;
import com.drarenor.athena.uibot.support.audc.domain.UserDefinedCenterMetadataResult;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * Data generates a getter and setter for every field, so the primitive defaultShow is read through
 * isDefaultShow, while the Boolean flags use getX and may return null.
 */
@Data
public class PageDefine implements Serializable {

    /**
     * @see Serializable
     */
    private static final long serialVersionUID = 930751448129480956L;

    /**
     * Runtime context that JsonIgnore keeps out of JSON; it still takes part in the generated
     * equals, hashCode and toString.
     */
    @JsonIgnore
    private ExecuteContext executeContext;

    private String             title;
    private String             subTitle;
    private String             description;
    private String             subDescription;
    private String             icon;
    private boolean            defaultShow;
    private String             dataStateCode;
    /**
     * Primitive, so it starts at 0 rather than null, and it is never sent in JSON.
     */
    @JsonIgnore
    private int                dataStateCount;
    private DataSourceSetDTO   dataSourceSet;
    private Map<String, Object> parameter;
    /** 是否支持分页 */
    private Boolean            useHasNext;

    private PageInfo                                pageInfo;
    private JSONArray                               sortInfo;
    private List<Map>                               searchInfo;
    /**
     * The json-lib JSONObject implements Map, which lets hasUserSetting test it with MapUtils.
     */
    private JSONObject                              userSetting;
    /** 元数据标签列表 */
    private List<DataTag>                           dataTags;
    private List<TmActivityStates>                  taskStates;
    private String                                  queryTagSuffix;
    /** 提交类型 */
    private SubmitType                              submitType;
    /** 多选是否合并 */
    private Boolean                                 multipleSelectMerge;
    /** 自定义提交操作 */
    private List<SubmitAction>                      submitActions;
    private Boolean                                 showSubmitActions;
    /** 所有操作 */
    private List<OperationDTO>                      operations = Lists.newArrayList();
    /** 设定参数 */
    private JSONObject                              settings;
    /** 扩充字段 */
    private Map<String, Object>                     extendedFields;
    /** 界面状态是否显示 */
    private Boolean                                 statusFlag;
    /** 树状配置Dto */
    private TreeConfigDTO                           treeConfigDTO;
    /** 表格配置信息DTO */
    private GridConfigDTO                           gridConfigDTO;
    /** 用户自定义元数据内容 */
    @JsonIgnore
    private List<UserDefinedCenterMetadataResult>   userDefinedCenterMetadataResultList;
    /** 多形态Tag */
    private RelationTag                             relationTag;
    /** 单词能力 */
    private List<TmWordCapability>                  wordCapability;
    /** 能否编辑 */
    private Boolean                                 canEdit;
    /** 数据来源 */
    Map<String, TmQueryAction>                      dataSources;
    /** primary字段 */
    private String                                  primaryField;
    /**
     * 全部layout
     */
    @JsonIgnore
    private List<AbstractComponent>                 layout;
    /**
     * Like layout, this untyped layout list is ignored by Jackson, so a page rebuilt from JSON
     * carries neither list.
     */
    @JsonIgnore
    private List<Object>                            layoutObj;

    /**
     * Starts as an empty mutable list, so callers can add rules without a null check unless a
     * setter has replaced it with null.
     */
    @JsonIgnore
    private List<Map<String, Object>> rules = new ArrayList<>();


    /**
     * 展示数据属性
     */
    private List<String> showDataProperties;

    /**
     * 展示字段
     */
    private List<TmScoreWords> showMetadatas;

    /**
     * 表格虚拟滚动
     */
    private Boolean enableVirtualScrolling;

    /**
     * 全选功能 true-显示控制项  false-隐藏控制项
     */
    private Boolean enableSelectAll;

    /**
     * 筛选配置信息
     */
    private FilterConfigDTO filterInfo;

    /**
     * 后端分页
     */
    private Boolean enableBackEndPaging;

    /**
     * 筛选功能
     */
    private Boolean enableFilter;

    /**
     * 开启分页功能
     */
    private Boolean enablePaging;

    /**
     * 表格组件自定义格式设置
     */
    private List<GridSetting> gridSettings;

    /**
     * 自定义机制配置
     */
    private Map<String, Object> mechnismConfig;

    /**
     * 说明
     */
    private String explanation;
    /**
     * 自动扩展搁置相关的数据
     * true：作业启动，自动补充搁置数据
     * false：作业启动，不自动加载搁置数据
     */
    private Boolean autoAppendShelvedDataState = Boolean.TRUE;

    /**
     * Tabs start as an empty list rather than null, like operations.
     */
    private List<TmTab> tabs = Lists.newArrayList();

    /**
     * True only when the user-defined metadata list is non-null and has at least one entry; null
     * and empty both give false.
     */
    public boolean hasUserDefinedConfig() {
        return CollectionUtils.isNotEmpty(getUserDefinedCenterMetadataResultList());
    }

    /**
     * Applies the same null-or-empty rule to the user setting, so an empty JSONObject counts as no
     * setting.
     */
    public boolean hasUserSetting() {
        return MapUtils.isNotEmpty(getUserSetting());
    }

    /**
     * JsonIgnore stops Jackson from treating this is-method as a dslLayout property. The result is
     * true when layout holds at least one component. Because layout is also ignored by Jackson, a
     * page read back from JSON always reports false here.
     */
    @JsonIgnore
    public boolean isDslLayout() {
        return CollectionUtils.isNotEmpty(getLayout());
    }
}

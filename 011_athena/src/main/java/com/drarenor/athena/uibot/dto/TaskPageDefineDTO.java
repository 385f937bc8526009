/*
 * Holds the definition of a task page as one mutable bean: display text, data source and query
 * settings (paging, sorting, search, data tags), submit actions and operations, tree, grid and
 * filter configuration, and lists of subject-matter properties. It has no logic of its own, and
 * Lombok supplies every accessor. Loosely typed parts use json-lib JSONObject and JSONArray or raw
 * Maps and Lists. Their shape is set by whoever fills them, not by this class. Only defaultShow is
 * a primitive, so it starts as false, while every Boolean flag and every reference field starts as
 * null. Callers reading flags such as useHasNext or enableFilter must therefore treat null apart
 * from false.
 */
package com.drarenor.athena.uibot.dto;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.FilterConfigDTO;
import com.drarenor.athena.uibot.activity.domain.GridConfigDTO;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.PageInfo;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.SubmitType;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.activity.domain.TmScoreWords;
import com.drarenor.athena.uibot.activity.domain.TmWordCapability;
import com.drarenor.athena.uibot.activity.domain.TreeConfigDTO;
import com.drarenor.athena.uibot.activity.domain.gridsetting.GridSetting;
import com.drarenor.athena.uibot.domain.DataTag;

import java.util.List;
import java.util.Map;

import lombok.Data;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Lombok generates getters and setters for every non-static field, including the package-private
 * dataSources. It also generates equals, hashCode and toString over all fields. Two definitions
 * are equal only when every nested list, map and JSON object compares equal. Changing any field
 * after an instance is stored in a hash-based collection changes its hash code.
 */
@Data
public class TaskPageDefineDTO {
    /**
     * The context is an ordinary field, so it takes part in the generated equals, hashCode and
     * toString like the page settings do.
     */
    private ExecuteContext executeContext;
    /**
     * 自定義標題
     */
    private String title;
    /**
     * 副標題
     */
    private String subTitle;
    /**
     * 自定義描述
     */
    private String description;
    /**
     * 副描述
     */
    private String subDescription;
    /**
     * 圖標
     */
    private String icon;

    /**
     * 是否默认显示
     */
    private boolean defaultShow;
    /**
     * 数据状态码
     */
    private String dataStateCode;
    /**
     * 数据源设置
     */
    private DataSourceSetDTO dataSourceSet;
    /**
     * 自定義參數
     */
    private Map<String, Object> parameter;
    /**
     * 是否使用useHasNext
     */
    private Boolean useHasNext;
    /**
     * 分頁信息
     */
    private PageInfo pageInfo;
    /**
     * 排序信息
     */
    private JSONArray sortInfo;
    /**
     * 搜索信息
     */
    private List<Map> searchInfo;
    /**
     * 用戶设置
     */
    private JSONObject userSetting;

    /**
     * 数据标记
     */
    private List<DataTag> dataTags;

    /**
     * 數據標籤後缀
     */
    private String queryTagSuffix;

    /**
     * 线下流程提交方案
     */
    private SubmitType submitType;

    /**
     * 白名单支持多选情况下合并提交
     */
    private Boolean multipleSelectMerge;

    /**
     * 流程提交action
     */
    private List<SubmitAction> submitActions;

    /**
     * 是否走流程提交
     */
    private Boolean showSubmitActions;
    /**
     * 用戶操作清單
     */
    private List<OperationDTO> operations;

    /**
     * This is a free-form json-lib object with no fixed keys. Its contents are read by key
     * wherever the definition is consumed, so this class does not check them.
     */
    private JSONObject settings;

    /**
     * This is an open map for values that have no dedicated field. Values are typed as Object, so
     * readers must cast them, and a missing key yields null rather than an error.
     */
    private Map<String, Object> extendedFields;
    /**
     * 点击详情是否启用优化任务状态接口
     */
    private Boolean statusFlag;

    /**
     * 树结构配置
     */
    private TreeConfigDTO treeConfigDTO;

    /**
     * 表格配置
     */
    private GridConfigDTO gridConfigDTO;

    /**
     * 版本
     */
    private String version;

    /**
     * 前置人员
     */
    private List<String> prePerformer;

    /**
     * 主事者对象
     */
    private List<String> subjectMatterTargets;

    /**
     * 主事者
     */
    private List<String> subjectMatter;

    /**
     * 主事者属性
     */
    private List<String> subjectMatterProperties;

    /**
     * 角色关注清单
     */
    private List<String> roleAttention;

    /**
     * 业务键
     */
    private List<String> dataKeyProperties;

    /**
     * 期望
     */
    private List<String> subjectExpect;

    /**
     * 执行偏差
     */
    private List<String> subjectShortfall;

    /**
     * 寻源标签
     */
    private String queryTitle;

    /**
     * 行数
     */
    private Integer rowSize;

    /**
     * 行数方式
     */
    private String rowSizeType;

    /**
     * 流程类型
     */
    private String type;

    /**
     * 启动使用审核活动名称
     */
    private String startApproveActivityName;

    /**
     * 启动使用审核活动
     */
    private List<String> startApproveActivity;

    /**
     * 是否额外的最后一个关闭按钮
     */
    private Boolean finished;

    /**
     * 最后一个关闭按钮配置的actionId
     */
    private String finishedActionId;

    /**
     * 最后一个关闭按钮配置的标题
     */
    private String finishedTitle;

    /**
     * 属于什么域
     */
    private List<String> domain;

    /**
     * 数据源整合：key -> name , value 多个Action的共通参数(request parameter、response group object)
     */
    Map<String, TmQueryAction> dataSources;

    /**
     * 主键字段
     */
    private String primaryField;

    /**
     * 话术
     */
    private List<TmWordCapability> wordCapability;

    /**
     * 布局
     */
    private List<Object> layoutObj;

    /**
     * 规则
     */
    private List<Map<String, Object>> rules;

    /**
     * 过滤器配置
     */
    private FilterConfigDTO filterInfo;

    /**
     * 是否启用虚拟滚动
     */
    private Boolean enableVirtualScrolling;

    /**
     * 是否启用全选
     */
    private Boolean enableSelectAll;

    /**
     * 是否启用后端分页
     */
    private Boolean enableBackEndPaging;

    /**
     * 启用过滤器
     */
    private Boolean enableFilter;

    /**
     * 机制配置
     */
    private Map<String, Object> mechnismConfig;

    /**
     * 表格设定
     */
    private List<GridSetting> gridSettings;

    /**
     * 元数据配置
     */
    private List<TmScoreWords> showMetadatas;

    /**
     * withData配置
     */
    private List<String> showDataProperties;
}

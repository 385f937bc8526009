package com.drarenor.athena.atmc.http.restful.thememap.model;

import com.drarenor.athena.atmc.http.domain.action.SubmitType;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.sf.json.JSONObject;

/**
 * @Description: 主题地图配置实体
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class TmDataState {

    /**
     * 状态名称
     */
    private String code;

    /**
     * 是否缓存 card_cache
     */
    @Builder.Default
    private Boolean cardCache = true;

    /**
     * 定时刷新卡片消息
     */
    private Boolean scheduleRefreshCardMessage;

    /**
     * 统计字段
     */
    private List<TmSummaryFieldDTO> summaryFields;

    /**
     * 字段映射
     */
    private List<Map<String, Object>> fieldMappings;

    /**
     * 任务状态
     */
    private List<TmActivityStates> taskStates;

    /**
     * 任务卡片字段
     */
    private TmTaskCardFields taskCardFields;

    /**
     * 延期的属性名称
     */
    private String overduePropertyName;

    /**
     * 拓展字段
     */
    private Map<String, Object> extendedFields;

    /**
     * 提交类型
     */
    private SubmitType submitType;

    /**
     * 多选合并
     */
    private Boolean multipleSelectMerge;

    /**
     * 设置参数
     */
    private JSONObject settings;

    /**
     * 组装字段
     */
    private List<String> submitSchemas;

    /**
     * 合并查询
     */
    private Boolean mergeQuery;

    /**
     * 分页查询
     */
    private Boolean enablePaging;

    /**
     * 后端分页
     */
    private Boolean enableBackEndPaging;

    /**
     * 组合提交
     */
    private Boolean enableCombinedPost;

    /**
     * 提交时无查询参数
     */
    private Boolean noQueryParamWhenSubmit;

    /**
     * 状态类型
     */
    private String type;

    /**
     * 数据过滤
     */
    private TmDataFilter dataFilter;
}

/*
 * Holds one workbench query condition as a Lombok value object: the task it belongs to, its alias,
 * field type, source, setting time points, cross dimensions, default, enable and grouping flags,
 * multilingual labels and selectable scope, with accessors, equality and a builder generated.
 */
package com.drarenor.athena.agiledataquery.vo.workbenchSetting;

import com.drarenor.athena.agiledataquery.enums.BusinessMessageSourceMethod;
import com.drarenor.athena.agiledataquery.enums.Dimensionality;
import com.drarenor.athena.agiledataquery.enums.PointInTime;
import com.drarenor.athena.agiledataquery.enums.SourceType;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class WSConditionVO {
    /**
     * 创建时间
     */
    private Long createDate;
    /**
     * app_code
     */
    private String appCode;
    /**
     * app_name
     */
    private String appName;
    /**
     * 任務代碼
     */
    private String taskCode;
    /**
     * 任務名稱
     */
    private String taskName;
    /**
     * 任務名称多语言
     */
    public Map<String, Map<String, String>> taskLang;
    /**
     * 业务信息来源
     */
    private BusinessMessageSourceMethod businessMessageSourceMethod;
    /**
     * 别名名称 任務名称 + 条件栏位名称
     */
    private String aliasName;

    /**
     * Nothing in this class derives it from taskCode, so it stays null unless set.
     */
    private String aliasCode;
    /**
     * 通用打开
     */
    private Boolean commonEnable;

    /**
     * 条件项排序
     */
    private Integer sort;
    /**
     * 栏位类型
     */
    private String dataType;
    /**
     * 来源类型
     */

    private SourceType sourceType;
    /**
     * 设定时点
     */

    private List<PointInTime> pointInTime;

    /**
     * 交叉维度
     */

    private List<Dimensionality> dimensionality;
    /**
     * 初始条件
     */
    private Boolean defaultEffective;
    /**
     * 条件栏位启用
     */
    private Boolean enable;
    /**
     * 初始分组条件
     */
    private Boolean defaultGroup;
    /**
     * 栏位名称
     */
    public Map<String, Map<String, String>> lang;
    /**
     * 可选范围
     */
    private List<ConditionScopeVO> conditionScope;
}

/*
 * Holds one table view's settings for a response: identity, sort order, default flag, query
 * conditions, return fields, table layout, shown fields, search mappings and display options such
 * as height, checkbox, row index and group summary. Lombok adds accessors, a no-arg and an
 * all-args constructor, and a builder that goes through the all-args one.
 */
package com.drarenor.athena.uibot.meta.dto.activity.response;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import net.sf.json.JSONArray;

/**
 * Because sort is a primitive long, a new object holds 0 there, while isDefault, checkbox,
 * rowHeight and the other wrapper fields hold null until they are set.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TmDataViewQueryRespDTO {
    /**
     * 视图id
     */
    private String code;
    /**
     * 视图名称
     */
    private String name;
    /**
     * 视图类型
     */

    private String viewType;
    /**
     * 排序
     */
    private long sort;
    /**
     * 预设为true，非预设为false
     */
    private Boolean isDefault;

    /**
     * 对应 siteCode 对于站点code
     */
    private String productCode;
    /**
     * 表格排序字段
     */
    private List<Map<String, Object>> orderList;
    /**
     * 查询条件
     */
    private List<Map<String, Object>> queryConditions;

    /**
     * 返回字段，可以为空
     */
    private Map<String, Object> returnFields;
    /**
     * 主副表配置
     */
    private List<Map<String, Object>> tables;


    /**
     * 表展示字段
     */

    private TmViewShowFieldsRespDTO viewShowFields;

    /**
     * 前端需傳入的欄位排序
     */
    private JSONArray orderFields;


    /**
     * meta查询条件
     */
    private List<ActionSearchInfoMappingRespDTO> searchInfo;
    /**
     * 存储表格高度
     */
    private String height;
    /**
     * 存储表格行间距
     */
    private Integer rowHeight;

    /**
     * 额外字段：日期、数字对齐、空值展示、浮点数展示等
     */
    private Map<String, Object> extendedFields;
    /**
     * 表格是否有checkbox勾选框
     */
    private Boolean checkbox;
    /**
     * 表格是否有行号
     */
    private Boolean rowIndex;

    /**
     * 是否保存列宽
     */
    private Boolean saveColumnsWidth;

    /**
     * 分组汇总
     */
    private Map<String, Object> groupSummary;

    /**
     * 行间距工具
     */
    private Boolean rowHeightTool;

    /**
     * Sets only viewShowFields and leaves every other field at its default, e.g. sort at 0 and
     * code, searchInfo and extendedFields at null. Its single parameter keeps it apart from the
     * no-arg and all-args constructors.
     */
    public TmDataViewQueryRespDTO(TmViewShowFieldsRespDTO viewShowFields) {
        this.viewShowFields = viewShowFields;
    }
}

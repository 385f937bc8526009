/*
 * Holds the definition of one data view: its code, name, type, order and default flag; the query
 * conditions, sort order and tables it reads; the fields it shows and searches; and grid display
 * options such as height, checkbox and column-width saving.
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
 * Lombok's builder goes through the all-args constructor, so any field left unset on the builder
 * comes out null, or 0 for the primitive sort.
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TmDataViewQuery {
    /*** 检视编码   */
    private String code;
    /*** 检视名称   */
    private String name;
    /*** 检视类型   */
    private String viewType;
    /*** 序号   */
    private long sort;
    /*** 是否默认   */
    private Boolean isDefault;
    /*** 产品   */
    private String productCode;
    /*** 审查条件-排序   */
    private List<Map<String, Object>> orderList;
    /*** 审查条件-查询条件   */
    private List<Map<String, Object>> queryConditions;
    /*** 字段设置   */
    private Map<String, Object> returnFields;
    /*** 指定表   */
    private List<Map<String, Object>> tables;
    /*** 显示字段 */
    private TmViewShowFields viewShowFields;
    /*** 排序字段 */
    private JSONArray orderFields;
    /*** 查询字段 */
    private List<ActionSearchInfoMapping> searchInfo;
    /*** 显示高度 */
    private String height;
    /*** 行高 */
    private Integer rowHeight;
    /*** 扩展字段 */
    private Map<String,Object> extendedFields;
    /*** 勾选框 */
    private Boolean checkbox;
    /*** 序号 */
    private Boolean rowIndex;
    /*** 栏位宽度维护 */
    private Boolean saveColumnsWidth;
    /*** 聚合维护 */
    private Map<String, Object> groupSummary;
    /*** 行高工具 */
    private Boolean rowHeightTool;

    /**
     * Sets only the shown fields, and every other field keeps its default: null, or 0 for sort.
     */
    public TmDataViewQuery(TmViewShowFields viewShowFields) {
        this.viewShowFields = viewShowFields;
    }
}

/*
 * Holds a grid DSL component's configuration as a Lombok data bean, so each field gets a getter
 * and setter for JSON mapping. Its column definitions double as its child components through the
 * ContainComponent contract.
 */
package com.drarenor.athena.uibot.component.domain;

import com.drarenor.athena.uibot.activity.domain.FilterConfigDTO;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.QueryDTO;
import com.drarenor.athena.uibot.activity.domain.ScriptFilterDTO;
import com.drarenor.athena.uibot.activity.domain.gridsetting.GridSelectStatusBar;
import com.drarenor.athena.uibot.activity.domain.gridsetting.GridTreeDataOption;
import com.drarenor.athena.uibot.domain.ActionSearchInfoMapping;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;

import java.util.List;

@Data
public class GridComponent extends AbstractDslComponent implements ContainComponent<GridColumnDef> {
    private Boolean checkbox;
    private Boolean checkboxMerge;
    private Boolean rowSpanTree;
    private List<ScriptFilterDTO> scriptFilters;
    private List<OperationDTO> operations;
    private List<GridColumnDef> columnDefs;
    private List<Object> details;
    private Boolean statusFlag;
    private List<AllFields> allFields;
    private QueryDTO queryInfo;
    private FilterConfigDTO filterInfo;
    private Boolean enableVirtualScrolling;
    private Boolean enableSelectAll;
    private Boolean enableBackEndPaging;
    /**
     * Starts as "value", so an instance whose filter mode is never set keeps that mode, including
     * one read from JSON that lacks the property.
     */
    private String filterMode = "value";
    private Boolean isMainTable;
    private String rowSizeType;
    private Boolean rowIndex;
    private Boolean saveColumnsWidth;
    private Boolean disabledUserDefined;
    private Boolean suppressAutoAddRow;
    private String scrollType;
    private String primaryField;//定义主键
    private GridSelectStatusBar selectStatusBar;
    private GridTreeDataOption treeDataOption;
    private List<String> orderFields;
    private List<ActionSearchInfoMapping> searchInfoTemp; //保存query的因子

    /**
     * Exposes the column definitions as the child components by returning the same list held in
     * columnDefs, or null when none were set. JsonIgnore keeps this derived view out of serialized
     * output, so the columns appear only once.
     */
    @Override
    @JsonIgnore
    public List<GridColumnDef> getSubComponents() {
        return this.columnDefs;
    }
}

/*
 * A Lombok @Data bean for the grid component in the DSL. It holds table settings such as tree
 * rows, a checkbox column, row numbers, saved column widths, scripted filters, operations and
 * query info, on top of the inherited component fields.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import com.drarenor.athena.athena_deployer_service.domain.dsl.AllFields;
import com.drarenor.athena.athena_deployer_service.domain.dsl.OperationDTO;
import com.drarenor.athena.athena_deployer_service.domain.dsl.ScriptFilterDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import lombok.Data;

@Data
public class GridComponent extends AbstractComponent implements ContainComponent<GirdColumnDef>{

    private Boolean rowSpanTree; //是否树状
    private List<ScriptFilterDTO> scriptFilters;
    private List<OperationDTO> operations;
    private List<Object> details;
    private Boolean statusFlag; //选框列
    private List<AllFields> allFields;
    private QueryDTO queryInfo;
    private Boolean isMainTable;
    private String rowSizeType;
    private Boolean rowIndex; //序号
    private Boolean saveColumnsWidth; //是否保存列宽
    private Boolean disabledUserDefined; //是否允许自定义
    private Boolean suppressAutoAddRow;  //是否进行单据扫码新增一行的效果
    private String scrollType;
    private String primaryField;  //传递静态表格主键字段
    @Override
    @JsonIgnore
    public List<GirdColumnDef> getSubComponents() {
        return null;
    }

}

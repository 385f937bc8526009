/*
 * Maps one row of a component-assignment spreadsheet for EasyExcel: a role or user id, the
 * component name and source, and a failure reason, in four indexed columns.
 */
package com.drarenor.athena.semc.vo.portal;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.write.style.ColumnWidth;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ImportLabelExcelVo implements Serializable {

    private static final long serialVersionUID = -7421213497317885313L;

    /**
     * One column takes either a role ID or a user ID, and no field here records which kind it is.
     */
    @ExcelProperty(value = "角色ID/用户ID", index = 0)
    @ColumnWidth(20)
    private String roleEmpId;

    @ExcelProperty(value = "组件名称", index = 1)
    @ColumnWidth(20)
    private String labelName;

    @ExcelProperty(value = "组件来源", index = 2)
    @ColumnWidth(20)
    private String labelSource;

    @ExcelProperty(value = "失败原因", index = 3)
    @ColumnWidth(20)
    private String failDesc;

}

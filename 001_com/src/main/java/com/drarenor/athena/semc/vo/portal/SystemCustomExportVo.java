/*
 * Maps one five-column spreadsheet row through EasyExcel annotations. Each field's index fixes its
 * column position and header text, and ColumnWidth sets the column's width. Lombok supplies
 * accessors, a builder and both constructors.
 */
package com.drarenor.athena.semc.vo.portal;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.format.NumberFormat;
import com.alibaba.excel.annotation.write.style.ColumnWidth;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class SystemCustomExportVo implements Serializable {

    @ColumnWidth(25)
    @ExcelProperty(index = 0, value = "自定义组件名称")
    private String nameZh;

    @ColumnWidth(20)
    @ExcelProperty(index = 1, value = "组件分类")
    private String dataCategory;

    @ColumnWidth(20)
    @ExcelProperty(index = 2, value = "状态")
    private String validStatus;

    /**
     * The "0" pattern matters only when the cell holds a number, which then becomes a whole-number
     * string.
     */
    @ColumnWidth(20)
    @ExcelProperty(index = 3, value = "数据源名称")
    @NumberFormat("0")
    private String dataName;

    @ColumnWidth(20)
    @ExcelProperty(index = 4,value = "自定义组件备注")
    private String remark;

}

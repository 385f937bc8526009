/*
 * Maps a seven-column spreadsheet row, indexes 0 to 6, through EasyExcel annotations, and each
 * column is 20 wide. The first four headers begin with an asterisk and the last three do not.
 * Lombok generates the accessors, a builder and both constructors.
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
public class SystemDataExportVo implements Serializable {

    /**
     * Numeric cells in this column and the next are read as whole-number strings under the "0"
     * pattern.
     */
    @ColumnWidth(20)
    @ExcelProperty(index = 0, value = "*数据源名称")
    @NumberFormat("0")
    private String name;

    @ColumnWidth(20)
    @ExcelProperty(index = 1, value = "*源应用")
    @NumberFormat("0")
    private String appName;

    @ColumnWidth(20)
    @ExcelProperty(index = 2, value = "*数据源分类")
    private String category;

    @ColumnWidth(20)
    @ExcelProperty(index = 3, value = "*状态")
    private String validStatus;

    @ColumnWidth(20)
    @ExcelProperty(index = 4, value = "作业填写方式")
    private String jobType;

    @ColumnWidth(20)
    @ExcelProperty(index = 5,value = "作业值")
    private String jobVal;

    @ColumnWidth(20)
    @ExcelProperty(index = 6,value = "数据源备注")
    private String remark;

}

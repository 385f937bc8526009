/*
 * Adds an eighth column at index 7, holding a failure description, after the seven inherited
 * columns. Any new column must take the next free index.
 */
package com.drarenor.athena.semc.vo.portal;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.write.style.ColumnWidth;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SystemDataImportVo extends SystemDataExportVo{

    @ColumnWidth(20)
    @ExcelProperty(index = 7, value = "失败原因")
    private String failDesc;

}

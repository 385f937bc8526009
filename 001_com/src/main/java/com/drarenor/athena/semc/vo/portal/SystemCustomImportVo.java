/*
 * Adds a sixth column at index 5, holding a failure description, after the five inherited columns.
 * New indexes must continue the parent's sequence so that columns do not clash.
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
public class SystemCustomImportVo extends SystemCustomExportVo{

    @ColumnWidth(20)
    @ExcelProperty(index = 5, value = "失败原因")
    private String failDesc;

}

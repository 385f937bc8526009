/*
 * Adds a fourth column, failDesc, to the export row, so one row holds the three names plus why it
 * failed.
 */
package com.drarenor.athena.semc.vo.bench;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.write.style.ColumnWidth;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes only failDesc; the inherited names are set through setters.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class JobBenchImportVo extends JobBenchExportVo {

    /**
     * 失败原因
     */
    @ExcelProperty(index = 3, value = "失败原因")
    @ColumnWidth(20)
    private String failDesc;

}

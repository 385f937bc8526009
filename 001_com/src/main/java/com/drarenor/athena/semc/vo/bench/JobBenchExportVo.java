/*
 * Describes one spreadsheet row with workbench, lane and job name in columns zero to two, each
 * with width 20; jobName also carries a number format of "0".
 */
package com.drarenor.athena.semc.vo.bench;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.format.NumberFormat;
import com.alibaba.excel.annotation.write.style.ColumnWidth;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * The builder and all-args constructor create rows in code, while the no-args constructor allows
 * filling them through setters.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class JobBenchExportVo implements Serializable {


    /**
     * 工作台名称
     */
    @ExcelProperty(index = 0, value = "工作台名称")
    @ColumnWidth(20)
    private String benchName;


    /**
     * 泳道名称
     */
    @ExcelProperty(index = 1, value = "泳道名称")
    @ColumnWidth(20)
    private String laneName;


    /**
     * 作业名称
     */
    @ExcelProperty(index = 2, value = "作业名称")
    @NumberFormat("0")
    @ColumnWidth(20)
    private String jobName;

}

package com.drarenor.athena.semc.vo.temp;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.format.NumberFormat;
import com.alibaba.excel.annotation.write.style.ColumnWidth;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 *  模板作业工作台VO
 */
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TemplateBenchExportVo implements Serializable {

    /**
     * 职能作业工作台名称
     */
    @ExcelProperty(value = "职能作业工作台名称", index = 0)
    @ColumnWidth(20)
    private String benchName;

    /**
     * 泳道名称
     */
    @ExcelProperty(value = "泳道名称", index = 1)
    @ColumnWidth(20)
    private String laneName;

    /**
     * 作业名称
     */
    @ExcelProperty(value = "作业名称", index = 2)
    @ColumnWidth(20)
    @NumberFormat("0")
    private String jobName;
}

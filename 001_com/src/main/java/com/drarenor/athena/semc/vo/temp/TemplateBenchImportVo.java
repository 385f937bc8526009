package com.drarenor.athena.semc.vo.temp;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.write.style.ColumnWidth;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 *  模板作业工作台VO
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TemplateBenchImportVo extends TemplateBenchExportVo {

    /**
     * 失败原因
     */
    @ColumnWidth(20)
    @ExcelProperty(value = "失败原因", index = 3)
    private String failDesc;



}

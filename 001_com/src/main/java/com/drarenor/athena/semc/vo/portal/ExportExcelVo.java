/*
 * Describes one row of a report spreadsheet for EasyExcel, eight columns of report and folder data
 * in the order set by each field's index. The AutoMapper annotation ties it to FineReportVo, and
 * the mapper beside it copies only four of these fields across.
 */
package com.drarenor.athena.semc.vo.portal;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.write.style.ColumnWidth;

import io.github.linpeilie.annotations.AutoMapper;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Target of the generated ExportExcelVoToFineReportVoMapper; only name, comments, url and
 * reportOrder reach FineReportVo through it.
 */
@AutoMapper(target = FineReportVo.class)
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class ExportExcelVo implements Serializable {

    /**
     * The index, not field order, fixes each column's position; every column is 20 character units
     * wide.
     */
    @ExcelProperty(value = "报表名称",index = 0)
    @ColumnWidth(20)
    private String name;

    @ExcelProperty(value = "描述",index = 1)
    @ColumnWidth(20)
    private String comments;

    @ExcelProperty(value = "报表链接",index = 2)
    @ColumnWidth(20)
    private String url;

    @ExcelProperty(value = "排序",index = 3)
    @ColumnWidth(20)
    private Integer reportOrder;

    /**
     * This and the three folder-name columns are not copied by the mapper to FineReportVo.
     */
    @ExcelProperty(value = "选择角色",index = 4)
    @ColumnWidth(20)
    private String authRel;

    @ExcelProperty(value = "报表1级目录",index = 5)
    @ColumnWidth(20)
    private String firstFolderName;

    @ExcelProperty(value = "报表2级目录",index = 6)
    @ColumnWidth(20)
    private String secondFolderName;

    @ExcelProperty(value = "报表3级目录",index = 7)
    @ColumnWidth(20)
    private String thirdFolderName;
}

/*
 * Maps one row of a report-import spreadsheet for EasyExcel, binding eight columns by fixed index,
 * each 20 wide: the report's name, remark, link, order, up to three folder levels and a failure
 * reason.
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
@AllArgsConstructor
@NoArgsConstructor
public class ImportExcelVo implements Serializable {

    @ExcelProperty(value = "报表名称", index = 0)
    @ColumnWidth(20)
    private String name;

    @ExcelProperty(value = "报表备注", index = 1)
    @ColumnWidth(20)
    private String comments;

    @ExcelProperty(value = "报表链接", index = 2)
    @ColumnWidth(20)
    private String url;

    /**
     * Held as a String, so the order cell's text is read as it stands.
     */
    @ExcelProperty(value = "排序", index = 3)
    @ColumnWidth(20)
    private String reportOrder;

    @ExcelProperty(value = "报表1级目录", index = 4)
    @ColumnWidth(20)
    private String firstFolderName;

    @ExcelProperty(value = "报表2级目录", index = 5)
    @ColumnWidth(20)
    private String secondFolderName;

    @ExcelProperty(value = "报表3级目录", index = 6)
    @ColumnWidth(20)
    private String thirdFolderName;

    /**
     * Placed at index 7, after every input column, so rows written from this class show each
     * reason beside that row's data.
     */
    @ExcelProperty(value = "失败原因", index = 7)
    @ColumnWidth(20)
    private String failDesc;

}

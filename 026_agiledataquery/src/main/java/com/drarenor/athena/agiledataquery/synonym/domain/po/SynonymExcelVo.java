/*
 * Maps one spreadsheet row's four columns, by index 0 to 3, onto string fields, with each cell
 * passing through SynonymConverter.
 */
package com.drarenor.athena.agiledataquery.synonym.domain.po;

import com.alibaba.excel.annotation.ExcelProperty;
import com.drarenor.athena.agiledataquery.synonym.excelConfig.SynonymConverter;
import lombok.Data;

@Data
public class SynonymExcelVo {
    @ExcelProperty(value = "专有名词（必填）",index = 0,converter = SynonymConverter.class)
    private String properNoun;
    @ExcelProperty(value = "实体类型（必填）",index = 1,converter = SynonymConverter.class)
    private String entityTypeName;
    /**
     * Several synonyms arrive as one slash-separated string, and this field keeps them unsplit.
     */
    @ExcelProperty(value = "同义词（多个以/分隔）",index = 2,converter = SynonymConverter.class)
    private String zh_CN_Str;
    @ExcelProperty(value = "描述",index = 3,converter = SynonymConverter.class)
    private String description;
}

/*
 * Carries Excel parameter sets, each pairing an application code and report type with a free-form
 * value map; Lombok generates accessors.
 */
package com.drarenor.athena.atmc.http.domain.report;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class ExcelParamsDTO {
    //参数集合
    private List<ExcelParam> excelParams;

    @Data
    public static class ExcelParam{
        //应用代号
        private String applyCode;
        //报告类型
        private String reportType;
        //参数
        private Map<String, Object> excelParams;
    }
}

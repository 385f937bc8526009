/*
 * Maps a document field name to a report filter parameter.
 */
package com.drarenor.athena.uibot.activity;

import lombok.Data;

@Data
public class ReferenceReportParameter {
    //单据字段名称
    private String parameter;
    //报表过滤参数
    private String reportParameter;
}

/*
 * Adds an ExecuteContext to a PageDefine, with Lombok-generated accessors.
 */
package com.drarenor.athena.uibot.activity.domain;

import com.drarenor.athena.uibot.activity.ExecuteContext;

import lombok.Data;

@Data
public class PageReportExcelDefine extends PageDefine {
    private ExecuteContext executeContext;
}

/*
 * Report data response that adds an untyped dynamic form to the inherited ReportDataReturnVO
 * fields.
 */
package com.drarenor.athena.uibot.domain.core;

import lombok.Data;

@Data
public class ReportDataReturnPageVO extends ReportDataReturnVO {
    private Object dynamicForm;
}

/*
 * Carries the outcome of a save: success flag, message, and the saved excel's id and name.
 */
package com.drarenor.athena.uibot.domain.core;

import lombok.Data;

@Data
public class ReportDataReturnSaveVO extends ReportDataReturnVO {
    private boolean result;
    private String message;
    private Long excelId;
    private String excelName;
}

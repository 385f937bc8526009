/*
 * Wraps a list of ExcelParam entries so several can travel in one request.
 */
package com.drarenor.athena.uibot.domain.dto;

import lombok.Data;

import java.util.List;

@Data
public class ExcelParamsDTO {
    private List<ExcelParam> excelParams;
}

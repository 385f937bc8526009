package com.drarenor.athena.atmc.report.service;

import lombok.Data;

/**
 * ReportCommonConditionService
 */
@Data
public class ReportCommonConditionService {

}

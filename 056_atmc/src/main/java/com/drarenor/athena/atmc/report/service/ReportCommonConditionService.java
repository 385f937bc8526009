/*
 * Deletes stored common conditions from report_common_condition with named-parameter SQL, always
 * scoped to one tenant.
 */
package com.drarenor.athena.atmc.report.service;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.List;

/**
 * 报表常用查询条件
 */
@Service
public class ReportCommonConditionService {

    @Autowired
    private NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * 删除租户下这些报表的常用条件
     */
    public void deleteConditionByReportCode(String tenantId, List<String> reportCodes) {
        // A null or empty list returns before any SQL is built, so nothing is deleted.
        if (CollectionUtils.isEmpty(reportCodes)) {
            return;
        }
        // The template expands reportCodes into one placeholder per element, so codes [a, b]
        // become in (?, ?).
        namedParameterJdbcTemplate.update("delete from report_common_condition where tenant_id = :tenantId and report_code in (:reportCodes)",
                new MapSqlParameterSource("tenantId", tenantId).addValue("reportCodes", reportCodes));
    }
}

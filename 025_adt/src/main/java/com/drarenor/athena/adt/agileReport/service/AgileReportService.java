/*
 * Declares the agile report operations: reading detail and intention rows as lists of column-keyed
 * maps, and running follow-up steps for a user's message event using response data.
 */
package com.drarenor.athena.adt.agileReport.service;

import com.drarenor.athena.adt.agileReport.controller.dto.AgileReportDetailParamsDTO;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.domain.dto.ReportIntentionRequestDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;
import java.util.Map;

public interface AgileReportService {

    /**
     * 获取报表明细数据
     * @param paramsDTO
     * @return
     */
    List<Map<String, Object>> getReportDetailData(AgileReportDetailParamsDTO paramsDTO);

    /**
     * Returns intention rows in the same list-of-maps shape as the detail data.
     */
    List<Map<String, Object>> getIntentionData(ReportIntentionRequestDTO reportIntentionRequestDTO);

    /**
     * 依token大小计算后续步骤
     * @param authoredUser
     * @param messageEvent
     * @param responseData
     */
    void executeAgileDataByTokenSize(AuthoredUser authoredUser, AthenaMessageEvent messageEvent, Map<String, Object> responseData);
}

/*
 * An agile report service whose detail lookup returns an empty list and whose intention lookup
 * returns null. Its one working method resolves a token-size threshold from configuration and then
 * runs agile data execution with it.
 */
package com.drarenor.athena.adt.agileReport.service.impl.report;

import com.drarenor.athena.adt.agileReport.controller.dto.AgileReportDetailParamsDTO;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.agileReport.service.AgileDataConfigService;
import com.drarenor.athena.adt.agileReport.service.AgileReportService;
import com.drarenor.athena.adt.domain.dto.ReportIntentionRequestDTO;
import com.drarenor.athena.adt.util.agileData.AgileDataExecuteDataRecord;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AgileReportServiceImpl implements AgileReportService {
    @Autowired
    private AgileDataConfigService agileDataConfigService;

    private static final String AGILE_DATA_TOKEN_SIZE_USER = "tokenSizeUser";

    @Override
    public List<Map<String, Object>> getReportDetailData(AgileReportDetailParamsDTO agileReportDetailParamsDTO) {
        // A fresh mutable empty list, never null, so callers can iterate or add to it without
        // checks.
        List<Map<String, Object>> detailData = Lists.newArrayList();
        return detailData;
    }

    @Override
    public List<Map<String, Object>> getIntentionData(ReportIntentionRequestDTO reportIntentionRequestDTO) {
        return null;
    }

    @Override
    public void executeAgileDataByTokenSize(AuthoredUser user, AthenaMessageEvent event, Map<String, Object> adeResult) {
        //默认值
        int tokenThreshold = 2304;
        // The config is looked up by a user built only to carry the fixed tenant id tokenSizeUser,
        // not by the calling user, so one threshold applies to every caller.
        AuthoredUser tokenUser = new AuthoredUser();
        tokenUser.setTenantId(AGILE_DATA_TOKEN_SIZE_USER);
        int tokenThresholdObject = (int) agileDataConfigService.getUserValue(tokenUser);
        // A configured value of 0 keeps the default. For example, a stored 4096 gives a threshold
        // of 4096, while a stored 0 gives 2304.
        if(0 != tokenThresholdObject){
            tokenThreshold = tokenThresholdObject;
        }

        AgileDataExecuteDataRecord.executeAgileData(event, adeResult, tokenThreshold);
    }

}

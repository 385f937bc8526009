/*
 * Posts a report as JSON to ModuleProperty.AGILE_DATA_ECHO_URL through HttpClientUtils. When the
 * report is an ErrorLogReportDto, its token and routerKey are added as headers.
 */
package com.drarenor.athena.executionengine.service.facade.reporter.impl;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.executionengine.constant.ModuleProperty;
import com.drarenor.athena.executionengine.model.reporter.ErrorLogReportDto;
import com.drarenor.athena.executionengine.model.reporter.ReporterDto;
import com.drarenor.athena.executionengine.service.facade.reporter.IReporter;
import com.drarenor.athena.executionengine.util.HttpClientUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Submits execution errors to AgileDataEcho's exception intake; a failed submit is only logged.
 */
@Service("engineErrorLogReporter")
public class ErrorLogReporter implements IReporter {

    private static final Logger LOGGER = LoggerFactory.getLogger(ErrorLogReporter.class);

    @Override
    public void report(ReporterDto reporterDto) {
        // Content-Type is always sent. token and routerKey are sent only for an ErrorLogReportDto,
        // and doPost skips a header whose value is null, so a DTO without a token sends no token
        // header.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        if (reporterDto instanceof ErrorLogReportDto) {
            headers.put("token", ((ErrorLogReportDto) reporterDto).getToken());
            headers.put("routerKey", ((ErrorLogReportDto) reporterDto).getRouterKey());
        }
        // A failed post is caught here and logged with the serialized report, including the
        // exception RestTemplate raises on an error status. The answer body is discarded.
        try {
            HttpClientUtils.doPost(ModuleProperty.AGILE_DATA_ECHO_URL, headers, JSON.toJSONString(reporterDto));
        } catch (Exception e) {
            LOGGER.error("执行引擎上报错误日志失败:{}", JSON.toJSONString(reporterDto), e);
        }
    }
}

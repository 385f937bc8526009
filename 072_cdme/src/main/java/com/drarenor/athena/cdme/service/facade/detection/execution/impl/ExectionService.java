/*
 * Splits detected data into pages and sends each page to the execution engine as an asynchronous
 * action call. Each call carries the rule's parameters, parsed from the rule JSON: static ones
 * always, and dynamic ones when a time range is present. The page size comes from the rule, or
 * from the configuration when the rule has none. It counts total, failed and successful pages and
 * returns them as a success result.
 */
package com.drarenor.athena.cdme.service.facade.detection.execution.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.cdme.JsonUtil;
import com.drarenor.athena.cdme.core.config.CdmeApplicationProp;
import com.drarenor.athena.cdme.core.util.MonitorHelper;
import com.drarenor.athena.cdme.core.util.ResultHelper;
import com.drarenor.athena.cdme.pojo.dto.ExecuteRequestDto;
import com.drarenor.athena.cdme.pojo.dto.ProcessPageDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;
import com.drarenor.athena.cdme.service.client.IExecutionClient;
import com.drarenor.athena.cdme.service.facade.detection.execution.IExectionService;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 侦测到的数据按规则的分页数 (未设时取 cdme.monitorPageSize) 分页, 每页带上规则参数交执行引擎执行 action
 */
@Service("cdmeExectionService")
public class ExectionService implements IExectionService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExectionService.class);

    private final IExecutionClient executionClient;

    private final CdmeApplicationProp applicationProp;

    public ExectionService(IExecutionClient executionClient, CdmeApplicationProp applicationProp) {
        this.executionClient = executionClient;
        this.applicationProp = applicationProp;
    }

    @Override
    public ResultDto<ProcessPageDto> execute(ExecuteRequestDto request) {
        MonitorRuleModel rule = request.getRuleModel();
        // Null data is treated as empty, which runs no page and returns zero counts.
        JSONArray data = request.getData() == null ? new JSONArray() : request.getData();
        JSONObject ruleObj = JsonUtil.getObject(rule.getMonitorRule());
        Map<String, JSONObject> allParams = new HashMap<>();
        // If the rule JSON gives no object, no parameters are sent.
        if (ruleObj != null) {
            allParams.putAll(MonitorHelper.parseStaticParams(ruleObj, rule.getCategory()));
            if (request.getTimeRange() != null) {
                // Dynamic parameters are added after the static ones, so a key present in both
                // takes the dynamic value.
                allParams.putAll(MonitorHelper.parseDynamicParams(ruleObj, rule.getCategory(), request.getTimeRange()));
            }
        }
        // For example, a rule pageSize of 0 or null uses monitorPageSize, while 50 uses 50. A
        // configured size of zero or less would keep the loop below from advancing.
        int pageSize = rule.getPageSize() != null && rule.getPageSize() > 0 ? rule.getPageSize() : applicationProp.getMonitorPageSize();
        ProcessPageDto page = new ProcessPageDto();
        // For example, 25 rows with a page size of 10 give pages 0–10, 10–20 and 20–25, so total
        // becomes 3.
        for (int from = 0; from < data.size(); from += pageSize) {
            JSONArray pageData = new JSONArray(data.subList(from, Math.min(from + pageSize, data.size())));
            // total is raised before the call, so the log below shows a 1-based page number.
            page.setTotal(page.getTotal() + 1);
            ResultDto<JSON> rs = executionClient.callExecution(
                    MonitorHelper.buildExecutionParam(rule, request.getEocDto(), pageData, allParams, "action"), true);
            // A failed page is counted and logged, but the loop goes on with the next page.
            if (MonitorHelper.isResultFail(rs)) {
                LOGGER.error("分页发起执行失败, ruleId={}, 第{}页: {}", rule.getRuleId(), page.getTotal(), rs.getMessage());
                page.setFail(page.getFail() + 1);
            } else {
                page.setSuccess(page.getSuccess() + 1);
            }
        }
        // The result is always success; callers must read the fail count to learn about failed
        // pages.
        return ResultHelper.generateSuccessResult(page);
    }
}

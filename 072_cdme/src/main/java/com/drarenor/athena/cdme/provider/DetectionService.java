/*
 * Runs detection for one rule in one operating unit and passes new data to execution.
 * detectAndExecute finds the rule and builds a time window. The window starts at the trigger
 * instance's last detection time, or at the rule's creation time, and ends at now minus the
 * configured offset. It then detects, executes any data found along with its duplicates, and saves
 * the window end as the next start. executeData instead sends caller-supplied change objects to
 * the active-monitor facade. Detection failures throw, while report failures come back as message
 * text.
 */
package com.drarenor.athena.cdme.provider;

import com.alibaba.fastjson.JSONArray;
import com.drarenor.athena.cdme.core.config.CdmeApplicationProp;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;
import com.drarenor.athena.cdme.core.exception.BusinessException;
import com.drarenor.athena.cdme.core.util.MonitorHelper;
import com.drarenor.athena.cdme.pojo.bo.DetectionRespBO;
import com.drarenor.athena.cdme.pojo.dto.ActiveDetectionRuleDto;
import com.drarenor.athena.cdme.pojo.dto.DetectionRequestDto;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.ExecuteRequestDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.pojo.dto.TimeRangeDto;
import com.drarenor.athena.cdme.pojo.request.ReportRequest;
import com.drarenor.athena.cdme.pojo.request.RuleKeyRequest;
import com.drarenor.athena.cdme.provider.converter.EocDtoConverter;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;
import com.drarenor.athena.cdme.repository.model.MonitorTriggerInsModel;
import com.drarenor.athena.cdme.service.facade.detection.IActiveMonitorFacadeService;
import com.drarenor.athena.cdme.service.facade.detection.data.IDetectionFacadeService;
import com.drarenor.athena.cdme.service.facade.detection.execution.IExectionService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorRuleService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorTriggerInsService;

import java.time.LocalDateTime;

import org.springframework.stereotype.Service;

/**
 * 侦测: 取上次侦测时间到现在 (减去 cdme.monitorOffsetTime 秒) 的变更数据, 查重后发起执行并记下本次侦测时间;
 * 报告方式的规则由调用方给出变更数据
 */
@Service("cdmeDetectionService")
public class DetectionService implements IDetectionService {

    private final IMonitorRuleService ruleService;

    private final IMonitorTriggerInsService triggerInsService;

    private final IDetectionFacadeService detectionFacadeService;

    private final IExectionService exectionService;

    private final IActiveMonitorFacadeService activeMonitorFacadeService;

    private final CdmeApplicationProp applicationProp;

    public DetectionService(IMonitorRuleService ruleService, IMonitorTriggerInsService triggerInsService,
                            IDetectionFacadeService detectionFacadeService, IExectionService exectionService,
                            IActiveMonitorFacadeService activeMonitorFacadeService, CdmeApplicationProp applicationProp) {
        this.ruleService = ruleService;
        this.triggerInsService = triggerInsService;
        this.detectionFacadeService = detectionFacadeService;
        this.exectionService = exectionService;
        this.activeMonitorFacadeService = activeMonitorFacadeService;
        this.applicationProp = applicationProp;
    }

    @Override
    public JSONArray detectAndExecute(RuleKeyRequest request) {
        EocDto eoc = EocDtoConverter.convertEocDtoByCamelCaseMap(request.getEocMap());
        MonitorRuleModel rule = getRule(request, eoc);
        // With an offset of 60 s and now at 10:05:00, end is 10:04:00, so rows changed in the last
        // minute stay outside this window and fall into the next one.
        LocalDateTime end = LocalDateTime.now().minusSeconds(applicationProp.getMonitorOffsetTime());
        // The trigger instance is looked up by trigger id, company and site only; the region id is
        // not part of the key.
        MonitorTriggerInsModel ins = triggerInsService.getByTriggerIdAndCompanyIdAndSiteId(rule.getTriggerId(), eoc.getEocCompanyId(), eoc.getEocSiteId());
        if (ins == null) {
            // On the first run a new in-memory instance with no last time is used; it is saved
            // only by saveOrEdit below.
            ins = new MonitorTriggerInsModel(rule.getTriggerId(), eoc.getEocCompanyId(), eoc.getEocSiteId(), null);
        }
        // For example, with no last time and a rule created at 09:00, the window runs from 09:00
        // to end.
        LocalDateTime start = ins.getLastMonitorTime() != null ? ins.getLastMonitorTime() : rule.getCreateTime();
        // A start later than end aborts before detection or saving; for example, a rule created at
        // 10:04:30 with end 10:04:00. When start is null, the check is skipped and the window has
        // no start.
        if (start != null && start.isAfter(end)) {
            throw new BusinessException(ErrorCodeEnum.LAST_MONITOR_TIME_AFTER_NOW);
        }
        TimeRangeDto timeRange = new TimeRangeDto(start, end);
        ResultDto<DetectionRespBO> detectRs = detectionFacadeService.detect(new DetectionRequestDto(eoc, timeRange, rule));
        // A failed detection throws with its own code and message before the save below, so the
        // last time stays unchanged and the same window is used on the next call.
        if (MonitorHelper.isResultFail(detectRs)) {
            throw new BusinessException(detectRs.getCode(), detectRs.getMessage());
        }
        // A null response body or null inner data becomes an empty array, so the caller never
        // receives null.
        JSONArray data = detectRs.getData() == null || detectRs.getData().getData() == null ? new JSONArray() : detectRs.getData().getData();
        if (!data.isEmpty()) {
            // Execution runs only when data exists, and it receives the duplicate data alongside
            // the new rows.
            exectionService.execute(new ExecuteRequestDto(rule, eoc, data, detectRs.getData().getDupData(), timeRange));
        }
        // The end time is saved even when nothing was found, so an empty window is not scanned
        // again; if execute throws, this save does not happen.
        ins.setLastMonitorTime(end);
        triggerInsService.saveOrEdit(ins);
        return data;
    }

    @Override
    public String executeData(ReportRequest reportRequest) {
        EocDto eoc = EocDtoConverter.convertEocDtoByCamelCaseMap(reportRequest.getEocMap());
        MonitorRuleModel rule = getRule(reportRequest, eoc);
        // There is no time window and no trigger-instance update here; the change objects come
        // from the caller.
        ResultDto result = activeMonitorFacadeService.execute(new ActiveDetectionRuleDto(eoc, rule, reportRequest.getChangeObjects()));
        // Unlike detectAndExecute, a failure here returns the message text instead of throwing.
        return MonitorHelper.isResultFail(result) ? result.getMessage() : "SUCCESS";
    }

    private MonitorRuleModel getRule(RuleKeyRequest request, EocDto eoc) {
        // A missing rule raises RULE_NOT_EXISTS, so both entry points stop before touching trigger
        // instances or facades.
        MonitorRuleModel rule = ruleService.getByRuleIdAndTenantIdAndEoc(request.getRuleId(), request.getTenantId(), eoc);
        if (rule == null) {
            throw new BusinessException(ErrorCodeEnum.RULE_NOT_EXISTS);
        }
        return rule;
    }
}

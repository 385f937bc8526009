/*
 * Logs the start and failures of an active detection run and, when the run ends, inserts one
 * monitor record per detection context through IMonitorRecordService. Rule and tenant ids come
 * from the MonitorRuleModel on every call. Only endDetection writes to the database; the other two
 * callbacks only log.
 */
package com.drarenor.athena.cdme.service.facade.detection.impl;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.athena.cdme.pojo.bo.DetectionAndExecuteContextBO;
import com.drarenor.athena.cdme.repository.model.MonitorRecordModel;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;
import com.drarenor.athena.cdme.service.facade.detection.IDetectionEventService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorRecordService;

import java.time.LocalDateTime;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 主动侦测的事件: 开始与异常记日志, 结束时为每个运营单元记一条侦测记录
 */
@Service("cdmeDetectionEventService")
public class DetectionEventService implements IDetectionEventService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DetectionEventService.class);

    private final IMonitorRecordService recordService;

    public DetectionEventService(IMonitorRecordService recordService) {
        this.recordService = recordService;
    }

    @Override
    public void startDetection(MonitorRuleModel monitorRule) {
        LOGGER.info("侦测开始, ruleId={}, tenantId={}", monitorRule.getRuleId(), monitorRule.getTenantId());
    }

    @Override
    public void preHandleException(MonitorRuleModel monitorRule, DWRuntimeException dwRuntimeException) {
        // With three placeholders filled, SLF4J treats the trailing exception as the throwable, so
        // its stack trace is logged next to the error code.
        LOGGER.error("侦测异常, ruleId={}, tenantId={}, errorCode={}", monitorRule.getRuleId(), monitorRule.getTenantId(),
                dwRuntimeException.getErrorCode(), dwRuntimeException);
    }

    @Override
    public void endDetection(String messageId, MonitorRuleModel monitorRule, List<DetectionAndExecuteContextBO> contexts) {
        // An empty list saves nothing, and only the end line is logged; each context becomes its
        // own insert.
        for (DetectionAndExecuteContextBO context : contexts) {
            MonitorRecordModel record = new MonitorRecordModel();
            record.setRuleId(monitorRule.getRuleId());
            record.setTenantId(monitorRule.getTenantId());
            // Without an EOC, the record's company and site stay unset.
            if (context.getEoc() != null) {
                record.setEocCompanyId(context.getEoc().getEocCompanyId());
                record.setEocSiteId(context.getEoc().getEocSiteId());
            }
            // Creation time is when the context started and update time is now, so the pair
            // brackets that context's detection.
            record.setCreateTime(context.getStartTime());
            record.setUpdateTime(LocalDateTime.now());
            recordService.save(record);
        }
        LOGGER.info("侦测结束, messageId={}, ruleId={}, tenantId={}", messageId, monitorRule.getRuleId(), monitorRule.getTenantId());
    }
}

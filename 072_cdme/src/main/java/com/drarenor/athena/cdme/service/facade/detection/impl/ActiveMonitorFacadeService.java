/*
 * Runs an active detection rule: it wraps the rule's data in a detection context, marks detection
 * as started, passes an execute request to the execution service and returns that result.
 * Detection is always closed in a finally block with the same context, whether execution returned
 * or threw. Any failure is rethrown as a DWRuntimeException.
 */
package com.drarenor.athena.cdme.service.facade.detection.impl;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;
import com.drarenor.athena.cdme.core.util.ResultHelper;
import com.drarenor.athena.cdme.pojo.bo.DetectionAndExecuteContextBO;
import com.drarenor.athena.cdme.pojo.bo.DetectionRespBO;
import com.drarenor.athena.cdme.pojo.dto.ActiveDetectionRuleDto;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.ExecuteRequestDto;
import com.drarenor.athena.cdme.pojo.dto.ProcessPageDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;
import com.drarenor.athena.cdme.service.facade.detection.IActiveMonitorFacadeService;
import com.drarenor.athena.cdme.service.facade.detection.IDetectionEventService;
import com.drarenor.athena.cdme.service.facade.detection.execution.IExectionService;
import com.google.common.collect.Lists;

import java.time.LocalDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 主动侦测规则的服务
 */
@Service("cdmeActiveMonitorFacadeService")
public class ActiveMonitorFacadeService implements IActiveMonitorFacadeService {

    private static Logger LOGGER = LoggerFactory.getLogger(ActiveMonitorFacadeService.class);

    private final IExectionService exectionService;
    private final IDetectionEventService detectionEventService;

    public ActiveMonitorFacadeService(
            IExectionService exectionService,
            IDetectionEventService detectionEventService
    ) {
        this.exectionService = exectionService;
        this.detectionEventService = detectionEventService;
    }

    /**
     * 执行主动侦测规则
     *  1. 构造对应context
     *  2. 调用exectionService执行的逻辑
     *  3. 成功则直接返回结果,失败抛异常
     */
    @Override
    public ResultDto execute(ActiveDetectionRuleDto detectionRuleDto) {

        MonitorRuleModel ruleModel = detectionRuleDto.getRuleModel();
        EocDto eoc = detectionRuleDto.getEoc();

        // step1. 构造对应context
        DetectionAndExecuteContextBO contextBO = new DetectionAndExecuteContextBO(eoc, LocalDateTime.now());
        // The detection result carries the incoming rule data as already detected, so the context
        // reports a successful detection phase before execution runs.
        DetectionRespBO detectionRes = new DetectionRespBO(detectionRuleDto.getData(), null);
        contextBO.setDetectionRs(ResultHelper.generateSuccessResult(detectionRes));

        // Called before the try, so if starting fails no matching endDetection call is made.
        detectionEventService.startDetection(ruleModel);
        try {
            // step2. 调用exectionService执行的逻辑
            ExecuteRequestDto executeRequestDto = new ExecuteRequestDto(ruleModel, eoc, detectionRuleDto.getData(), null);
            ResultDto<ProcessPageDto> executeRs = exectionService.execute(executeRequestDto);
            // The execute result is recorded only on a normal return; when execution throws, the
            // context passed to endDetection holds the detection result alone.
            contextBO.setExecuteRs(executeRs);
            return executeRs;
        } catch (Exception e) {
            // An exception that is already a DWRuntimeException keeps its own code; any other is
            // wrapped with the UNKNOW_ERR code and message, keeping the cause.
            DWRuntimeException runtimeException = e instanceof DWRuntimeException ? (DWRuntimeException)e : new DWRuntimeException(ErrorCodeEnum.UNKNOW_ERR.getCode(), ErrorCodeEnum.UNKNOW_ERR.getMessage(), e);
            throw runtimeException;
        } finally {
            // Runs after the return value is computed or the exception is thrown, reporting the
            // run as "sys" with a one-element context list.
            detectionEventService.endDetection("sys", ruleModel, Lists.newArrayList(contextBO));
        }

    }

}

/*
 * Drives the schedule manager through one POST endpoint per operation (create, update, stop,
 * start, delete, get), each built as the base schedule URL plus "/" and the operation name. Each
 * call goes through call(), which posts without a token and converts the response into a
 * ResultDto. Rules are turned into schedule requests by toRequest, which uses the rule's trigger
 * id as the job id. getScheduleStatus reads the enableStatus of a job, and isScheduleDisabled
 * builds on it.
 */
package com.drarenor.athena.cdme.service.client.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.cdme.core.constant.ConfigConstant;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;
import com.drarenor.athena.cdme.core.util.DWResponseUtil;
import com.drarenor.athena.cdme.core.util.ResultHelper;
import com.drarenor.athena.cdme.pojo.dto.MonitorRuleDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.service.client.AbstractExecuteClient;
import com.drarenor.athena.cdme.service.client.IScheduleClient;
import com.drarenor.athena.cdme.service.client.request.BatchCreateScheduleRequest;
import com.drarenor.athena.cdme.service.client.request.ScheduleBaseRequest;
import com.drarenor.athena.cdme.service.client.request.SyncScheduleRequest;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * 排程管理 (cdme.scheduleManager.domain.url + cdme.postScheduleUrl + /操作): 排程的 job id 为触发器 id
 */
@Service(value = "cdmeScheduleClient")
public class ScheduleClient extends AbstractExecuteClient implements IScheduleClient {

    @Override
    public ResultDto createSchedule(List<MonitorRuleDto> jobs, String enableStatus) {
        // An empty job list makes no remote call and returns success with null data.
        if (jobs.isEmpty()) {
            return ResultHelper.generateSuccessResult(null);
        }
        List<SyncScheduleRequest> rules = jobs.stream().map(job -> toRequest(job, enableStatus)).collect(Collectors.toList());
        // The whole batch is sent under the tenant of the first job, so every job in the list is
        // expected to share that tenant.
        return call("create", new BatchCreateScheduleRequest(jobs.get(0).getTenantId(), rules), Object.class);
    }

    @Override
    public ResultDto editSchedule(MonitorRuleDto job, String enableStatus) {
        return call("update", toRequest(job, enableStatus), Object.class);
    }

    @Override
    public ResultDto stopSchedule(String jobId, String tenantId) {
        // The job id travels in the ruleId field of ScheduleBaseRequest, and the same happens for
        // start and delete.
        return call("stop", new ScheduleBaseRequest(jobId, tenantId), Object.class);
    }

    @Override
    public ResultDto startSchedule(String jobId, String tenantId) {
        return call("start", new ScheduleBaseRequest(jobId, tenantId), Object.class);
    }

    @Override
    public ResultDto deleteSchedule(String jobId, String tenantId) {
        return call("delete", new ScheduleBaseRequest(jobId, tenantId), Object.class);
    }

    /**
     * 排程的启用状态 Y/N
     */
    @Override
    public ResultDto<String> getScheduleStatus(String jobId, String tenantId, String token) {
        // The result's success flag must be checked before its data, because a failed call still
        // returns a ResultDto.
        ResultDto<JSONObject> schedule = call("get", new ScheduleBaseRequest(jobId, tenantId), JSONObject.class);
        // A failed lookup passes on the remote code and message instead of reporting a missing
        // schedule.
        if (!Boolean.TRUE.equals(schedule.getSuccess())) {
            return ResultHelper.generateFailResult(schedule.getCode(), schedule.getMessage());
        }
        // A success with no data means the job does not exist, reported as SCHEDULE_NOT_EXIST.
        if (schedule.getData() == null) {
            return ResultHelper.generateFailResult(ErrorCodeEnum.SCHEDULE_NOT_EXIST);
        }
        // Gives the enableStatus text as stored, for example "Y" or "N", or null if the key is
        // missing.
        return ResultHelper.generateSuccessResult(schedule.getData().getString("enableStatus"));
    }

    @Override
    public ResultDto<Boolean> isScheduleDisabled(String jobId, String tenantId, String token) {
        ResultDto<String> status = getScheduleStatus(jobId, tenantId, token);
        if (!Boolean.TRUE.equals(status.getSuccess())) {
            return ResultHelper.generateFailResult(status.getCode(), status.getMessage());
        }
        // Only the exact value "N" counts as disabled. "Y", null or any other text gives false,
        // and lookup failures are passed on as failures rather than as false.
        return ResultHelper.generateSuccessResult("N".equals(status.getData()));
    }

    private static SyncScheduleRequest toRequest(MonitorRuleDto job, String enableStatus) {
        // The trigger model may be missing, in which case no schedule parameters are sent. The
        // rule model, however, must be present, as the next line reads it without a check.
        String triggerParam = job.getTriggerModel() == null ? null : job.getTriggerModel().getTriggerParam();
        // triggerParam is parsed as a JSON array, so it must hold array text such as [ {...} ]; a
        // JSON object here would make the parse fail.
        return new SyncScheduleRequest(job.getTriggerId(), job.getTenantId(), job.getRuleModel().getMonitorActionId(),
                triggerParam == null ? null : JSON.parseArray(triggerParam), enableStatus);
    }

    private <T> ResultDto<T> call(String operation, Object body, Class<T> cls) {
        // No token is passed, unlike the other clients that read one from the context.
        JSONObject response = post(ConfigConstant.POST_SCHEDULE_URL + "/" + operation, body, null, JSONObject.class);
        return DWResponseUtil.convertResponse(response, cls);
    }

    @Override
    protected ErrorCodeEnum getErrorCodeByHttpStatus(String url, HttpStatus httpStatus) {
        // A 5xx status maps to SCHEDULE_500, and anything else, including a null status, maps to
        // SCHEDULE_OTHER_ERR.
        return httpStatus != null && httpStatus.is5xxServerError() ? ErrorCodeEnum.SCHEDULE_500 : ErrorCodeEnum.SCHEDULE_OTHER_ERR;
    }
}

/*
 * Contract for schedule jobs built from MonitorRuleDto: batch creation, editing one job, and stop,
 * start or delete by job id, each with a token. It adds status and disabled-state queries keyed by
 * tenant sid and job id.
 */
package com.drarenor.athena.cdme.service.client;

import com.drarenor.athena.cdme.pojo.dto.MonitorRuleDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;

import java.util.List;

public interface IScheduleClient {

    ResultDto createSchedule(List<MonitorRuleDto> jobs, String token);

    ResultDto editSchedule(MonitorRuleDto job, String token);

    ResultDto stopSchedule(String jobId, String token);

    ResultDto startSchedule(String jobId, String token);

    ResultDto deleteSchedule(String jobId, String token);

    ResultDto<String> getScheduleStatus(String tenantSid, String jobId, String token);

    ResultDto<Boolean> isScheduleDisabled(String tenantSid, String jobId, String token);
}

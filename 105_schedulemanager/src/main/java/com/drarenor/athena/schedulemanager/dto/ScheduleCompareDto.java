package com.drarenor.athena.schedulemanager.dto;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.schedulemanager.pojo.request.TriggerReq;
import com.drarenor.athena.schedulemanager.repository.model.ScheduleDetailModel;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 排程比较结果: stored schedules left to delete, time rules to add and schedules that stay.
 */
@Data
public class ScheduleCompareDto {

    /**
     * Keyed by a trigger's JSON; JSONObject compares by content, so two equal time rules share one
     * key.
     */
    private Map<JSONObject, ScheduleDetailModel> sourceScheduleMap;

    private List<TriggerReq> addSchedules;

    private List<ScheduleDetailModel> existsSchedules;
}

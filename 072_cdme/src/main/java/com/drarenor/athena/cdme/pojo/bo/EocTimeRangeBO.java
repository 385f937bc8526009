/*
 * Pairs an operating unit with its detection time range and its trigger instance record; Lombok
 * supplies the accessors and the no-arg constructor.
 */
package com.drarenor.athena.cdme.pojo.bo;

import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.TimeRangeDto;
import com.drarenor.athena.cdme.repository.model.MonitorTriggerInsModel;

import lombok.Data;

/**
 * 一个运营单元的侦测时间区间与其触发器增量
 */
@Data
public class EocTimeRangeBO {

    private EocDto eoc;

    private TimeRangeDto timeRange;

    private MonitorTriggerInsModel ins;
}

/*
 * Declares the time-window operations for detection algorithms. One computes a time range per EOC
 * for a trigger configuration, depending on whether the run is production. The other moves a
 * stored EOC time range and reports success or failure.
 */
package com.drarenor.athena.cdme.service.facade.detection;

import com.drarenor.athena.cdme.pojo.bo.EocTimeRangeBO;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.repository.model.MonitorTriggerModel;

import java.util.List;

public interface IDetectionTimeRangeService {

    /**
     * 获取算法时间范围
     * @param monitorTrigger 算法配置
     * @param isProduction 是否生产
     * @return
     */
    List<EocTimeRangeBO> getTimeRange(MonitorTriggerModel monitorTrigger, boolean isProduction, List<EocDto> eocList);

    /**
     * 更新时间范围
     * @param timeRange
     */
    ResultDto<Void> moveTimeRange(EocTimeRangeBO timeRange);
}

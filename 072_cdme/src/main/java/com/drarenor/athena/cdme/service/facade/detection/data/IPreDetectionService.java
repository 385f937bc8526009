/*
 * Declares the pre-detection step. It parses a monitoring rule's configuration for a given time
 * range into a string-keyed map of JSON configuration objects, wrapped in a ResultDto.
 */
package com.drarenor.athena.cdme.service.facade.detection.data;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.pojo.dto.TimeRangeDto;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;

import java.util.Map;

public interface IPreDetectionService {

    /**
     * 解析配置
     * @param monitorRule
     * @param timeRangeDto
     * @return
     */
    ResultDto<Map<String, JSONObject>> parseConfig(MonitorRuleModel monitorRule, TimeRangeDto timeRangeDto);

}

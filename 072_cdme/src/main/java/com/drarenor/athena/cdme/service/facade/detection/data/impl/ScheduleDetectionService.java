/*
 * Detection step for scheduled triggers that queries nothing: it ignores both arguments and always
 * reports success with null data.
 */
package com.drarenor.athena.cdme.service.facade.detection.data.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.cdme.core.util.ResultHelper;
import com.drarenor.athena.cdme.pojo.dto.DetectionRequestDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.service.facade.detection.data.IProcessDetectionService;

import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * @Description: 定时触发逻辑，不查询数据，直接返回成功
 */
@Service("cdmeSCHEDULE")
public class ScheduleDetectionService implements IProcessDetectionService {
    @Override
    public ResultDto<JSONArray> processDetection(Map<String, JSONObject> allParam, DetectionRequestDto requestDto) {
        // The success result carries no hit array at all, not an empty one.
        return ResultHelper.generateSuccessResult(null);
    }
}

/*
 * Turns a rule's stored JSON configuration into one map of named parameter objects for the
 * detection stage.
 */
package com.drarenor.athena.cdme.service.facade.detection.data.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.cdme.JsonUtil;
import com.drarenor.athena.cdme.core.util.MonitorHelper;
import com.drarenor.athena.cdme.core.util.ResultHelper;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.pojo.dto.TimeRangeDto;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;
import com.drarenor.athena.cdme.service.facade.detection.data.IPreDetectionService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * @Description: 前置动作
 */
@Service("cdmePreDetectionService")
public class PreDetectionService implements IPreDetectionService {
    @Override
    public ResultDto<Map<String, JSONObject>> parseConfig(MonitorRuleModel ruleModel, TimeRangeDto timeRange) {
        JSONObject ruleObj = JsonUtil.getObject(ruleModel.getMonitorRule());
        Map<String, JSONObject> allParams = new HashMap<>();

        // Dynamic parameters are built only when a time range is given, and use the category with
        // a cdme prefix, while static ones use the bare category.
        if (null != timeRange) {
            // 时间模式，需要动态替换时间条件
            Map<String, JSONObject> dynamicParams = MonitorHelper.parseDynamicParams(ruleObj, "cdme" + ruleModel.getCategory(), timeRange);
            allParams.putAll(dynamicParams);
        }
        Map<String, JSONObject> staticParams = MonitorHelper.parseStaticParams(ruleObj, ruleModel.getCategory());
        // Static entries are added last, so a key present in both maps keeps the static object.
        allParams.putAll(staticParams);

        // Always reports success with an empty message.
        return ResultHelper.generateResult(true, "", allParams);
    }
}

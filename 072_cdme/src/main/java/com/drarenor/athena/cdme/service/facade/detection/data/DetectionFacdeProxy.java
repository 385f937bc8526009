/*
 * Dispatches a detection request to the IProcessDetectionService bean whose Spring bean name
 * equals the rule's category. A category with no matching bean fails with UNKONW_CATEGORY.
 */
package com.drarenor.athena.cdme.service.facade.detection.data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;
import com.drarenor.athena.cdme.core.util.ResultHelper;
import com.drarenor.athena.cdme.pojo.dto.DetectionRequestDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 按规则的侦测方式 (category, 即处理 bean 名, 如 cdmeSCAN, cdmeSCHEDULE) 选择侦测逻辑
 */
@Component("cdmeDetectionFacdeProxy")
public class DetectionFacdeProxy {

    /**
     * Spring fills this map with every IProcessDetectionService bean, keyed by bean name.
     */
    private final Map<String, IProcessDetectionService> detectionServices;

    public DetectionFacdeProxy(Map<String, IProcessDetectionService> detectionServices) {
        this.detectionServices = detectionServices;
    }

    public ResultDto<JSONArray> processDetection(Map<String, JSONObject> configMap, DetectionRequestDto requestDto) {
        // The request must carry a rule model; a null category or one naming no bean returns a
        // failure result instead of throwing.
        IProcessDetectionService service = detectionServices.get(requestDto.getRuleModel().getCategory());
        if (service == null) {
            return ResultHelper.generateFailResult(ErrorCodeEnum.UNKONW_CATEGORY);
        }
        return service.processDetection(configMap, requestDto);
    }
}

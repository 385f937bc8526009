/*
 * Runs one detection request as a fixed three-stage pipeline: the rule configuration is parsed
 * into named parameters, those parameters and the request go to the detection proxy to produce hit
 * data, and the hits are deduplicated against the rule's cached data. Each stage runs only when
 * the previous one returned a successful ResultDto, and the first failure ends the call with that
 * stage's code and message. The class keeps no state beyond its three injected collaborators.
 */
package com.drarenor.athena.cdme.service.facade.detection.data.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.cdme.core.util.MonitorHelper;
import com.drarenor.athena.cdme.core.util.ResultHelper;
import com.drarenor.athena.cdme.pojo.bo.DetectionRespBO;
import com.drarenor.athena.cdme.pojo.dto.DeduplicateDto;
import com.drarenor.athena.cdme.pojo.dto.DetectionRequestDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.service.facade.detection.data.DetectionFacdeProxy;
import com.drarenor.athena.cdme.service.facade.detection.data.IDetectionFacadeService;
import com.drarenor.athena.cdme.service.facade.detection.data.IFinishDetectionService;
import com.drarenor.athena.cdme.service.facade.detection.data.IPreDetectionService;

import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * @Description: 主流程，查重由外部设计好提供，失败即返回
 */
@Service("cdmeDetectionFacadeService")
public class DetectionFacadeService implements IDetectionFacadeService {

    private final IPreDetectionService preDetectionService;

    private final DetectionFacdeProxy detectionFacdeProxy;

    private final IFinishDetectionService finishDetectionService;

    public DetectionFacadeService(IPreDetectionService preDetectionService, DetectionFacdeProxy detectionFacdeProxy,
                                  IFinishDetectionService finishDetectionService) {
        this.preDetectionService = preDetectionService;
        this.detectionFacdeProxy = detectionFacdeProxy;
        this.finishDetectionService = finishDetectionService;
    }

    @Override
    public ResultDto<DetectionRespBO> detect(DetectionRequestDto requestDto) {
        // 前置动作解析规则配置
        ResultDto<Map<String, JSONObject>> preResult = this.preDetectionService.parseConfig(requestDto.getRuleModel(), requestDto.getTimeRange());
        if (MonitorHelper.isResultFail(preResult)) {
            // On failure the response data is an empty DetectionRespBO array rather than null, and
            // all three failure exits use this same shape.
            return ResultHelper.generateFailResult(preResult.getCode(), preResult.getMessage(), new DetectionRespBO[0]);
        }

        // 先跑预警结果
        ResultDto<JSONArray> detectRs = this.detectionFacdeProxy.processDetection(preResult.getData(), requestDto);
        if (MonitorHelper.isResultFail(detectRs)) {
            return ResultHelper.generateFailResult(detectRs.getCode(), detectRs.getMessage(), new DetectionRespBO[0]);
        }

        // 后置动作进行查重，更新缓存
        ResultDto<DeduplicateDto> finishRs = this.finishDetectionService.deduplicate(detectRs.getData(), requestDto.getEoc(), requestDto.getRuleModel());
        if (MonitorHelper.isResultFail(finishRs)) {
            return ResultHelper.generateFailResult(finishRs.getCode(), finishRs.getMessage(), new DetectionRespBO[0]);
        }
        DeduplicateDto deduplicateDto = finishRs.getData();
        // The success payload carries only two parts of the dedup result: the data left after
        // deduplication and the intersection.
        DetectionRespBO respBO = new DetectionRespBO(deduplicateDto.getAfterDup(), deduplicateDto.getIntersection());
        return ResultHelper.generateSuccessResult(respBO);
    }
}

/*
 * Declares the single detection entry point, which turns a detection request into a result
 * wrapping a detection response.
 */
package com.drarenor.athena.cdme.service.facade.detection.data;

import com.drarenor.athena.cdme.pojo.bo.DetectionRespBO;
import com.drarenor.athena.cdme.pojo.dto.DetectionRequestDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;

public interface IDetectionFacadeService {

    ResultDto<DetectionRespBO> detect(DetectionRequestDto detectionRequestDto);

}

/*
 * Declares the processing step of detection. It takes a string-keyed JSON config map, of the shape
 * IPreDetectionService produces, plus a detection request, and returns the resulting data array.
 */
package com.drarenor.athena.cdme.service.facade.detection.data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.cdme.pojo.dto.DetectionRequestDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;

import java.util.Map;

public interface IProcessDetectionService {

    ResultDto<JSONArray> processDetection(Map<String, JSONObject> configMap, DetectionRequestDto detectionRequestDto);

}

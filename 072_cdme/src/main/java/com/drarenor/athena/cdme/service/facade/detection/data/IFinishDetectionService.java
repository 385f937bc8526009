/*
 * Declares the final detection step, which deduplicates a data array for a monitoring rule within
 * an EOC context and returns the outcome as a DeduplicateDto.
 */
package com.drarenor.athena.cdme.service.facade.detection.data;

import com.alibaba.fastjson.JSONArray;
import com.drarenor.athena.cdme.pojo.dto.DeduplicateDto;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;

public interface IFinishDetectionService {

    ResultDto<DeduplicateDto> deduplicate(JSONArray data, EocDto eocDto, MonitorRuleModel monitorRule);

}

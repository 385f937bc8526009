/*
 * Splits detected rows into new rows and rows already seen. Seen rows are those found in the
 * duplicate cache under a key built from the rule and the operating unit. It always returns
 * success.
 */
package com.drarenor.athena.cdme.service.facade.detection.data.impl;

import com.alibaba.fastjson.JSONArray;
import com.drarenor.athena.cdme.core.util.MonitorHelper;
import com.drarenor.athena.cdme.core.util.ResultHelper;
import com.drarenor.athena.cdme.pojo.dto.DeduplicateDto;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;
import com.drarenor.athena.cdme.service.facade.detection.data.IDupDataCacheFacadeService;
import com.drarenor.athena.cdme.service.facade.detection.data.IFinishDetectionService;

import org.springframework.stereotype.Service;

/**
 * 查重: 与该规则运营单元已侦测过的数据 (缓存) 比较, 分出新数据与重复数据
 */
@Service("cdmeFinishDetectionService")
public class FinishDetectionService implements IFinishDetectionService {

    private final IDupDataCacheFacadeService dupDataCacheFacadeService;

    public FinishDetectionService(IDupDataCacheFacadeService dupDataCacheFacadeService) {
        this.dupDataCacheFacadeService = dupDataCacheFacadeService;
    }

    @Override
    public ResultDto<DeduplicateDto> deduplicate(JSONArray data, EocDto eocDto, MonitorRuleModel monitorRule) {
        JSONArray afterDup = new JSONArray();
        JSONArray intersection = new JSONArray();
        // Null data makes no cache lookup and gives two empty arrays.
        if (data != null) {
            // The cache is read once per call; if it returns null, every row counts as new.
            JSONArray old = dupDataCacheFacadeService.getDupData(MonitorHelper.buildRedisKey(monitorRule, eocDto));
            for (Object item : data) {
                // Matching uses contains, so a row is a repeat only if it equals a cached row. For
                // example, data [a, b, c] against a cache [b] gives new rows [a, c] and repeats
                // [b].
                if (old != null && old.contains(item)) {
                    intersection.add(item);
                } else {
                    afterDup.add(item);
                }
            }
        }
        return ResultHelper.generateSuccessResult(new DeduplicateDto(afterDup, intersection));
    }
}

/*
 * Maps incoming sync requests to parameter DTOs and uses EocDtoConverter for every EOC map, so a
 * null map becomes an empty EocDto. One method handles plain rule syncs; the other handles
 * cross-level syncs, which also carry a list of new EOC maps.
 */
package com.drarenor.athena.cdme.provider.converter;

import com.drarenor.athena.cdme.pojo.dto.CrossLevelDto;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.SyncRuleParamDto;
import com.drarenor.athena.cdme.pojo.request.SyncCrossLevelRuleRequest;
import com.drarenor.athena.cdme.pojo.request.SyncRuleRequest;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class SyncRuleParamDtoConverter {

    /**
     * Request fields pass through unchanged in constructor order, and a null request throws.
     */
    public static SyncRuleParamDto convertSyncRuleParamDtoByRequest(SyncRuleRequest syncRuleRequest){
        return new SyncRuleParamDto(syncRuleRequest.getTenantId(), syncRuleRequest.getRuleId(),
                syncRuleRequest.getChangeType(),
                EocDtoConverter.convertEocDtoByCamelCaseMap(syncRuleRequest.getEocMap()),
                syncRuleRequest.getEnableStatus(),
                syncRuleRequest.getBacktrackDate());
    }

    public static CrossLevelDto convertCrossLevelDtoByRequest(SyncCrossLevelRuleRequest request){
        // A null new-EOC list stays null rather than becoming empty, while each null entry inside
        // it becomes an empty EocDto.
        List<EocDto> newEocList = request.getNewEocList() == null ? null : request.getNewEocList().stream()
                .map(eoc -> EocDtoConverter.convertEocDtoByCamelCaseMap(eoc))
                .collect(Collectors.toList());
        return new CrossLevelDto(request.getTenantId(), request.getRuleId(),
                EocDtoConverter.convertEocDtoByCamelCaseMap(request.getEocMap()),
                newEocList);
    }
}

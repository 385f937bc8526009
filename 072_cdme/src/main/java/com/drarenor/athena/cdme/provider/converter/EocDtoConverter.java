/*
 * Turns a map keyed eocCompanyId, eocSiteId and eocRegionId into an EocDto.
 */
package com.drarenor.athena.cdme.provider.converter;

import com.drarenor.athena.cdme.pojo.dto.EocDto;

import java.util.Map;

public class EocDtoConverter {

    public static EocDto convertEocDtoByCamelCaseMap(Map<String, String> eocMap) {
        // A null map gives an empty EocDto instead of an exception.
        if (eocMap == null) {
            return new EocDto();
        }
        return new EocDto(eocMap.get("eocCompanyId"), eocMap.get("eocSiteId"), eocMap.get("eocRegionId"));
    }
}

/*
 * Bundles an AgileReportDTO snapshot with its page data, query schema, show definition and link
 * into one Lombok @Data bean.
 */
package com.drarenor.athena.show.domain.queryDefine;

import com.drarenor.athena.show.domain.agileDataDTO.AgileDataShowDefine;
import com.drarenor.athena.show.domain.agileDataDTO.AgileKMConditionLimitRecast;
import com.drarenor.athena.show.domain.agileDataDTO.AgileModelCenterDefine;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class SnapDataDTO {
    private AgileReportDTO snapData;
    private Map<String, Object> pageData;
    private AgileModelCenterDefine querySchema;
    /**
     * Each string key maps to a list of recast entries; the field is null until set.
     */
    private Map<String, List<AgileKMConditionLimitRecast>> backRecast;
    private AgileDataShowDefine showDefine;
    private String link;
}

/*
 * Pairs one SnapDataDTO with loosely typed maps for query schema, back recast and show definition,
 * plus a link string.
 */
package com.drarenor.athena.adt.domain.dto;

import com.drarenor.athena.adt.domain.dto.agileReport.PullDataDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.SnapDataDTO;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class SnapDataInfoDTO {
    private SnapDataDTO snapData;
    private Map<String, Object> querySchema;
    private Map<String, Object> backRecast;
    private Map<String, Object> showDefine;
    private String link;
    /**
     * Each string key maps to its own list of PullDataDTO entries.
     */
    private Map<String, List<PullDataDTO>> pageData;
}

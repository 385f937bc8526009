/*
 * Carries the outcome of a maintain call: a success flag plus any records converted from the
 * reply.
 */
package com.drarenor.athena.uibot.domain.dto;

import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import lombok.Data;

import java.util.List;

@Data
public class ExcelResultDTO {
    private List<ReportMongoPO> valueList;
    private boolean result;
}

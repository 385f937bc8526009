/*
 * Wraps a list of import statistics; Lombok @Data generates accessors, equals, hashCode and
 * toString.
 */
package com.drarenor.athena.atdm.dto;

import com.drarenor.athena.atdm.importstatistics.dto.ImportStatisticsDTO;

import lombok.Data;

import java.util.List;

@Data
public class ActivityStatisticsDTO {
    private List<ImportStatisticsDTO> importStatisticsList;
}

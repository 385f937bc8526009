package com.drarenor.athena.atdm.dto;

import lombok.Data;

import java.util.List;

@Data
public class ActivityStatisticsDTO {
    private List<ImportStatisticsDTO> importStatisticsList;
}

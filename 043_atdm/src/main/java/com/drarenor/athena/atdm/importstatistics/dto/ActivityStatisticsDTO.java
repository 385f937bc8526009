package com.drarenor.athena.atdm.importstatistics.dto;

import lombok.Data;

import java.util.List;

/**
 * 活动统计 资源的根 返回实体<p>
 * class : ActivityStatisticsDTO
 *
 */
@Data
public class ActivityStatisticsDTO {

    /**
     * 数据 values
     */
    private List<ImportStatisticsDTO> importStatisticsList;
}

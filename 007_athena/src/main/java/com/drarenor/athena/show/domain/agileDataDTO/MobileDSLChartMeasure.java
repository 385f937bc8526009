/*
 * Carries only the id of the plan that the mobile client uses.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import lombok.Data;

@Data
public class MobileDSLChartMeasure {

    /**
     * 移动端使用方案id
     */
    private String formulationId;

}

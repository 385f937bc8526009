/*
 * Extends the dashboard data with a show type and an area id.
 */
package com.drarenor.athena.show.domain.dynamicLayout;

import com.drarenor.athena.show.component.gridster.DashboardDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * With callSuper = false, equals and hashCode compare only showType and areaId and ignore all
 * inherited dashboard fields.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class DynamicLayoutBoard extends DashboardDTO {

    /**
     * 展示类型
     */
    private Integer showType;
    /**
     * 场景id
     */
    private String areaId;
}

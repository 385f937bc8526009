/*
 * Extends the grid column definition with one report info map and a list of such maps.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class NavigateReportComponent extends GirdColumnDef {
    /**
     * 导航页面的info
     */
    private Map reportInfo;

    private List<Map> reportInfos;

}

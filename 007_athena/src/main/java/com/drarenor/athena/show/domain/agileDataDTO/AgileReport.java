/*
 * Lombok data holder that groups a report code and title with report entries, a dimension interval
 * map, alias grains and a data source.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import com.drarenor.athena.show.domain.showDefine.DataSourceBase;
import com.drarenor.athena.show.domain.showDefine.ThemeMapReport;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class AgileReport {
    private String reportCode;
    private List<ThemeMapReport> report;
    private String title;
    private Map<String,Object> dimensionInterval;
    List<AgileDataAliasGrainDTO> aliasGrain;
    private DataSourceBase dataSourceBase;
}

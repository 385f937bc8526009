/*
 * Holds the settings and data of one report as a plain data object: its codes and title, display
 * and paging options, chart, card and index definitions, rules, tag, relations, API metadata and
 * the rows of a page.
 */
package com.drarenor.athena.show.domain.showDefine;

import com.drarenor.athena.show.domain.agileDataDTO.AgileDataRelationDTO;
import com.drarenor.athena.show.domain.agileDataDTO.AgileDataTag;
import com.drarenor.athena.show.domain.agileDataDTO.AgileReportCard;
import com.drarenor.athena.show.domain.agileDataDTO.AgileReportECharts;
import com.drarenor.athena.show.domain.agileDataDTO.AgileReportIndex;
import com.drarenor.athena.show.domain.agileDataDTO.AgileReportRuleDTO;
import com.drarenor.athena.show.metadata.ApiMetadata;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field below.
 */
@Data
public class ThemeMapReport {
    /**
     * actionId
     */
    private String actionId;

    private String appCode;

    private Integer pageTurningFrequency;

    private Integer client;

    private String title;

    private String code;

    private Integer reportShow;

    private String dataSourceName;

    /**
     * From this field name Lombok derives the accessors getECharts and setECharts.
     */
    private AgileReportECharts eCharts;

    private Boolean enablePaging;

    private ApiMetadata apiMetadata;

    private AgileDataTag agileDataTag;

    /**
     * Each map is one row, keyed by field name.
     */
    private List<Map<String, Object>> pageData;

    private List<AgileReportRuleDTO> agileRule;

    private AgileReportIndex agileReportIndex;

    private AgileReportCard card;

    private String dataSource;

    private List<AgileDataRelationDTO> agileDataRelation;

}

/*
 * Links a business item to a report, with parameter mappings and a visibility condition, keyed by
 * the two codes joined together.
 */
package com.drarenor.athena.agiledataquery.domain;

import java.util.List;
import java.util.Map;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * callSuper = false means equality and hash ignore any DomainEntity state.
 */
@EqualsAndHashCode(callSuper = false)
@Data
@ToString
public class BizRelatedReport extends DomainEntity {

    private String bizCode;
    private String bizName;
    private Integer type;
    private String reportCode;
    private String reportName;
    private List<Map> paramsMapping;
    private Map<String, Object> visibleCondition;
    private String reportType;
    private String application;


    @Override
    public String entityBizCode() {
        // Joined with no separator, so "ab" and "r1" give "abr1"; a null part appears as "null".
        return bizCode + reportCode;
    }
}

/*
 * Mutable data holder for one activity definition; Lombok @Data generates accessors, equals,
 * hashCode and toString across all fields, including the nested filter, processor, page and
 * approval objects.
 */
package com.drarenor.athena.atdm.activity.domain;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class TmActivity {

    private String pattern;

    private String category;

    private String activityId;

    private Object activityName;

    private Map<String, TmQueryAction> dataSources;

    private List<TmDataFilter> dataFilters;

    private List<TmDataProcess> dataProcessors;

    private TmPage pages;

    private Map<String, Object> activityParameter;

    private String startApproveActivityName;

    private List<String> startApproveActivity;

    private List<TmApproval> approves;

    /**
     * Wrapper Integer, so it stays null when unset rather than defaulting to zero.
     */
    private Integer approveType;

    private Integer groupDispatchType;

    private AttachmentConfigInfo attachment;
}

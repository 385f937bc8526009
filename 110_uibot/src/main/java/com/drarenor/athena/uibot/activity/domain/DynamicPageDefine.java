/*
 * Holds the definition of a dynamic page: display texts and icon, a task name and submit type, the
 * data source set, check and count items, submit actions, script filters, operations and free-form
 * settings.
 */
package com.drarenor.athena.uibot.activity.domain;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import net.sf.json.JSONObject;

/**
 * Lombok generates accessors, equals/hashCode and toString over every field.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class DynamicPageDefine implements Serializable {

    private String dataStateCode;

    private String title;
    private String subTitle;
    private String description;
    private String subDescription;
    private String icon;

    private String taskName;
    private SubmitType submitType;
    /**
     * Boxed Boolean, so it can stay null when unset.
     */
    private Boolean multipleSelectMerge;

    private DataSourceSetDTO dataSourceSet;

    private List<CheckItem> checkItems;

    private CountItem countItems;

    private List<SubmitAction> submitActions;

    private List<FilterDTO> scriptFilters;

    private List<OperationDTO> operations;

    /**
     * Untyped settings kept as a raw JSON object.
     */
    private JSONObject settings;

    private String startApproveActivityName;

    private String rowSizeType;
}

/*
 * Mutable page description holding title texts, submit and abort actions, summary fields, settings
 * and a list of nested data states. Lombok generates accessors, value equality and toString; only
 * the implicit no-argument constructor exists, so pages are filled through setters.
 */
package com.drarenor.athena.atdm.activity.domain;

import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import net.sf.json.JSONObject;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class TmPage {
    private String title;
    private String subTitle;
    private String description;
    private String subDescription;
    private List<TmAction> submitActions;
    private Map<String, String> extendedFields;
    private String multipleSelect;
    private Boolean multipleSelectMerge;
    private List<TmSummaryField> summaryFields;
    private JSONObject settings;
    TmAction abortTaskAction;
    private List<String> submitSchemas;
    private List<TmDataState> dataStates;
}

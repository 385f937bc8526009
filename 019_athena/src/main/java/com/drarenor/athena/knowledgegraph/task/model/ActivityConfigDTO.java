/*
 * Carries an activity's configuration as loose data: most fields are Object, raw List or
 * String-keyed maps, so their contents are not checked here. Lombok's @Data supplies accessors and
 * a no-argument constructor, so the object can be filled field by field.
 */
package com.drarenor.athena.knowledgegraph.task.model;

import com.drarenor.athena.kg.activity.ActivityApprove;
import com.drarenor.athena.kg.activity.ExpectedDurationDTO;
import com.drarenor.athena.kg.activity.Message;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class ActivityConfigDTO {
    private String code;
    /**
     * Typed Object, so it may hold plain text or a structured value, and readers must check the
     * runtime type.
     */
    private Object title;
    private Object subTitle;
    private Object description;
    private Object subDescription;
    /**
     * Wrapper Boolean, so an unset value is null rather than false.
     */
    private Boolean multipleSelect;
    private Map<String,Object> getDataAction;
    /**
     * Raw List with no element type, so elements come back as Object and need casting.
     */
    private List relationQueries;
    private List submitActions;
    private List summaryFields;
    private List filters;
    private List operations;
    private List groupFields;
    private Map<String,Object> getTaskData;
    private List checkItems;
    private Map<String,Object> reason;
    private Map<String,Object> getFormulaAction;
    private Map<String,Object> countItems;
    private Map<String,Object> dataSources;
    private List<Map<String,Object>> dataFilters;
    private List<Map<String,Object>> dataProcessors;
    private Map<String,Object> pages;
    private List<ActivityApprove> approves;
    private List<Message> messages;
    private ExpectedDurationDTO expectedDuration;
    private Map<String,Object> attachment;
    private Map<String,Object> activityParameter;
}

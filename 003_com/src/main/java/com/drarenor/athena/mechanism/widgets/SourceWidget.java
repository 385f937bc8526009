/*
 * Describes where a widget's data comes from, and lets Jackson build one of six source subclasses
 * from the JSON "type" property. The fields below are inherited by every listed subclass, so a
 * value read into them is present whichever source kind was built.
 */
package com.drarenor.athena.mechanism.widgets;

import com.drarenor.athena.config.ButtonDesign;
import com.drarenor.athena.config.ScheduleRule;
import com.drarenor.athena.mechanism.widgets.source.ApiSourceWidget;
import com.drarenor.athena.mechanism.widgets.source.DataEntrySourceWidget;
import com.drarenor.athena.mechanism.widgets.source.ProjectSourceWidget;
import com.drarenor.athena.mechanism.widgets.source.ScheduleApiSourceWidget;
import com.drarenor.athena.mechanism.widgets.source.ScheduleSourceWidget;
import com.drarenor.athena.mechanism.widgets.source.TaskSourceWidget;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import lombok.Data;

import java.util.List;

/**
 * For example {"type":"scheduleApiSource"} becomes a ScheduleApiSourceWidget; visible = true also
 * passes the type value on to normal property binding.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type",visible = true)
@JsonSubTypes(value = {
        @JsonSubTypes.Type(value = ApiSourceWidget.class, name = "apiSource"),
        @JsonSubTypes.Type(value = TaskSourceWidget.class, name = "taskSource"),
        @JsonSubTypes.Type(value = ProjectSourceWidget.class, name = "projectSource"),
        @JsonSubTypes.Type(value = ScheduleSourceWidget.class, name = "scheduleSource"),
        @JsonSubTypes.Type(value = ScheduleApiSourceWidget.class, name = "scheduleApiSource"),
        @JsonSubTypes.Type(value = DataEntrySourceWidget.class, name = "dataEntrySource")
})
@Data
public class SourceWidget extends Widget {
    private String dataCode;
    private String target;
    private String targetName;
    private String targetFatherCode;
    private String sourcePage;
    // The generated equals and hashCode compare this field and buttonInfo through those classes'
    // own equals.
    private ScheduleRule scheduleRule;
    private List<String> unikeys;
    private String description;
    //操作方式类型
    private List<String> operationTypes;
    // This single value sits alongside the operationTypes list, and nothing in this class keeps
    // the two consistent.
    private String operationType;
    private String abilityCode;
    private ButtonDesign buttonInfo;
    //监听字段
    private List<String> watchFields;


}

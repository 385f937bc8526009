/*
 * Acts as the Jackson base type for plan widgets: when JSON is read as PlanWidget, its "type"
 * property picks which of eight subclasses is built, and this class adds no fields beyond
 * Widget's.
 */
package com.drarenor.athena.mechanism.widgets;

import com.drarenor.athena.mechanism.widgets.plan.ActivityPlanWidget;
import com.drarenor.athena.mechanism.widgets.plan.AutoProcessPlan;
import com.drarenor.athena.mechanism.widgets.plan.ButtonLimit;
import com.drarenor.athena.mechanism.widgets.plan.DecisionOptionWidget;
import com.drarenor.athena.mechanism.widgets.plan.LimitFormValidate;
import com.drarenor.athena.mechanism.widgets.plan.LimitTaskActionPlan;
import com.drarenor.athena.mechanism.widgets.plan.RefPlanWidget;
import com.drarenor.athena.mechanism.widgets.plan.ReminderPlan;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import lombok.Data;

/**
 * For example {"type":"buttonLimit"} yields a ButtonLimit; visible = true also passes the "type"
 * value on to normal property binding. A name not listed fails deserialization unless the mapper
 * is set to allow unknown subtypes.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type",visible = true)
@JsonSubTypes(value = {
        @JsonSubTypes.Type(value = RefPlanWidget.class, name = "refPlan"),
        @JsonSubTypes.Type(value = ActivityPlanWidget.class, name = "activityPlan"),
        @JsonSubTypes.Type(value = LimitFormValidate.class, name = "limitFormValidate"),
        @JsonSubTypes.Type(value = ButtonLimit.class, name = "buttonLimit"),
        @JsonSubTypes.Type(value = DecisionOptionWidget.class, name = "decisionOption"),
        @JsonSubTypes.Type(value = ReminderPlan.class, name = "reminderPlan"),
        @JsonSubTypes.Type(value = AutoProcessPlan.class, name = "autoProcessPlan"),
        @JsonSubTypes.Type(value = LimitTaskActionPlan.class, name = "limitTaskActionPlan")
})
@Data
public class PlanWidget extends Widget {

}

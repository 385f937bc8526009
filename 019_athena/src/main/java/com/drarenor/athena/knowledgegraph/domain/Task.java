/*
 * Neo4j node for a task definition that carries scheduling, assignment and display settings and
 * links to its activities, parameters, target and responsible people. Relationship fields map to
 * graph edges. Transient fields are held in memory only and are not written by the OGM. Equality
 * and hashing use only code and version, so two loaded copies of the same task version compare
 * equal.
 */
package com.drarenor.athena.knowledgegraph.domain;

import com.drarenor.athena.kg.action.Action;
import com.drarenor.athena.kg.activity.Activity;
import com.drarenor.athena.kg.activity.LifeActivity;
import com.drarenor.athena.kg.domain.CodedEntity;
import com.drarenor.athena.knowledgegraph.domain.config.AssignConfig;
import com.drarenor.athena.knowledgegraph.domain.task.DueDateTimeDistance;

import java.util.List;
import java.util.Map;

import lombok.Data;
import org.neo4j.ogm.annotation.NodeEntity;
import org.neo4j.ogm.annotation.Relationship;
import org.neo4j.ogm.annotation.Transient;

@NodeEntity
@Data
public class Task extends CodedEntity {
    private String name;
    private String sequence;
    private String processId;
    private Integer emergency;
    private Object sourceName;
    private String nameSpace;
    private DueDateTimeDistance dueDateTimeDistance;
    private DueDateTimeDistance dateTimeDistance;

    @Relationship(type = "Contains", direction = Relationship.OUTGOING)
    private List<Activity> activities;

    @Relationship(type = "Requires", direction = Relationship.OUTGOING)
    private List<ProcessParameter> parameters;

    @Relationship(type = "Archives", direction = Relationship.OUTGOING)
    private TaskTarget target;

    /**
     * INCOMING means the ResponsibleFor edge runs from the person to this task, and the same holds
     * for NotifyFor below.
     */
    @Relationship(type = "ResponsibleFor", direction = Relationship.INCOMING)
    private PersonInCharge chargePerson;

    @Relationship(type = "NotifyFor", direction = Relationship.INCOMING)
    private PersonInCharge notifyParty;

    private String type;
    private Boolean manualAble;
    private String startActionId;

    /**
     * No direction is given, so the OGM default of outgoing applies.
     */
    @Relationship(type = "preset")
    private List<LifeActivity> presetActivities;
    private String taskId;
    private Object taskName;
    private Boolean completedReport;
    private String taskTargetId;
    private Object taskTargetName;
    private Object dueDateName;
    private Boolean merge;
    private String sourceEntityName;
    private Action sourceDetailAction;
    private List<String> mergeFields;
    private String pattern;
    /**
     * Transient fields are filled at runtime and are absent after a save and reload.
     */
    @Transient
    private Map<String, Object> dataSources;
    @Transient
    private List<Map<String, Object>> dataFilters;
    @Transient
    private List<Map<String, Object>> dataProcessors;
    @Transient
    private Map<String, Object> pages;
    @Transient
    private Map<String, Object> groupSetting;
    private UserDefinition assignTo;
    private Boolean assignAble;
    private AssignConfig assignConfig;
    private UserDefinition relatedUsers;
    private String authorityPrefix;
    private String description;
    private Boolean supportCustomTimeDuration;
    private Integer timeDuration;
    private Map<String, Object> config;
    @Transient
    private List<Identity> presetVariables;

    private Boolean hideDeliverySetting;

    /**
     * Replaces the Lombok equality, so two tasks match when both code and version are equal,
     * whatever their other fields hold. This task's code and version must be non-null, or the
     * calls throw NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Task)) {
            return false;
        }

        Task other = (Task) o;
        if (this.getCode().equals(other.getCode()) && this.getVersion().equals(other.getVersion())) {
            return true;
        }
        return false;
    }

    /**
     * Hashes the same two fields as equals, counting null as 0, so equal tasks always get equal
     * hashes in sets and maps.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + (this.getCode() != null ? this.getCode().hashCode() : 0);
        result = 31 * result + (this.getVersion() != null ? this.getVersion().hashCode() : 0);
        return result;
    }

}

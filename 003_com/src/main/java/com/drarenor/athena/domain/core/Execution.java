/*
 * A TenantObject subclass holding the settings of an executable step: executor and executorMeta, a
 * config map, flowEntityId, atmcDatas, assistant tasks, preset variables, data features, reminder
 * and schedule rules, and lifecycle events; Activity inherits all of them.
 */
package com.drarenor.athena.domain.core;

import com.drarenor.athena.config.ScheduleRule;
import com.drarenor.athena.domain.common.TenantObject;
import com.drarenor.athena.domain.definition.AssistantTask;
import com.drarenor.athena.domain.definition.AtmcData;
import com.drarenor.athena.domain.definition.DefinitionMeta;
import com.drarenor.athena.domain.definition.Identity;
import com.drarenor.athena.domain.definition.ReminderRule;
import com.drarenor.athena.domain.definition.UserDefinition;
import com.drarenor.athena.domain.definition.features.DataTagging;
import lombok.Getter;
import lombok.Setter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Getter
@Setter
public class Execution extends TenantObject {
    private UserDefinition executor;
    private DefinitionMeta executorMeta;
    /**
     * Only config is initialised, to an empty HashMap, so callers can put into it without a null
     * check; every other field, meta included, starts null.
     */
    private Map<String,Object> config = new HashMap<>();
    private String flowEntityId;
    private List<AtmcData> atmcDatas;
    private List<AssistantTask> assistantTasks;
    private List<Identity> presetVariables;
    private Map<String,Object> meta;
    private List<DataTagging> dataFeatures;
    private ReminderRule reminderRule;
    private List<LifecycleEvent> events;
    private ScheduleRule scheduleRule;
}

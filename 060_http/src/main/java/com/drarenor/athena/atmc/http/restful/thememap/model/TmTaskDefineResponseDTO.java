/*
 * Lombok @Data bean for a task definition response, covering ids, display names, due-date
 * distances, assignment and grouping settings, phases, and loosely typed maps.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import com.drarenor.athena.atmc.http.domain.bpm.TmRelatedUserDTO;

import java.util.List;
import java.util.Map;

import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class TmTaskDefineResponseDTO {
    /**
     * The name fields are typed Object, so any value type passes through unchecked.
     */
    private Object sourceName;
    private Object dueDateName;
    private String taskId;
    private Object taskName;
    private String type;
    private Integer emergency;
    private String processId;
    private String taskTargetId;
    private Object taskTargetName;
    private Boolean completedReport;
    private TmTaskDueDateTimeDistanceDTO dueDateTimeDistance;
    private TmTaskDueDateTimeDistanceDTO dataTimeDistance;
    private String sourceEntityName;
    private JSONObject sourceDetailAction;
    private Boolean merge;
    private List<String> mergeFields;
    private String pattern;
    private Map pages;
    private TmUserDTO assignTo;
    /**
     * Starts as true, so a new instance is assignable until a setter changes it.
     */
    private Boolean assignAble = true;
    private TmTaskGroupSettingDTO groupSetting;
    private TmRelatedUserDTO relatedUsers;
    private Boolean daemon;
    private List<TmTaskCode> phases;
    private TmAssignConfigDTO assignConfig;
    /**
     * These are raw Maps, so their keys and values are not type-checked.
     */
    private Map taskNames;
    private Map config;
    /**
     * Each phase entry has a code, a name, a type and its grouped task codes.
     */
    @Data
    public static class TmTaskCode {
        private String code;
        private String name;
        private String type;
        private List<String> taskCodes;
    }
}

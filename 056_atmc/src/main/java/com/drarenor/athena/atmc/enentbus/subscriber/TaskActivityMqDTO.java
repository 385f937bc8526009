/*
 * Holds task activity data as a mutable bean of json-lib JSON values, strings, boxed numbers and
 * LocalDateTime values. Lombok generates getters and setters, equals and hashCode over every
 * field, toString, a no-argument and an all-argument constructor, and a builder.
 */
package com.drarenor.athena.atmc.enentbus.subscriber;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TaskActivityMqDTO {
    private JSONObject businessUnit;
    private JSONObject processVar;
    private String tenantId;
    private String companyId;

    private String subTaskId;
    private JSONArray personIds;
    private String personInCharge;
    /**
     * Boxed Integer, so the value can be null when unset, as can emergency and importance.
     */
    private Integer state;
    private LocalDateTime targetDate;
    private JSONObject timeInterval;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private Integer emergency;
    private String subTaskTemplateId;
    private Integer importance;
    private String sourceName;
    private String sourceIds;
    private String type;
    private String activityId;
    private String backlogId;
    private String activityTemplateId;
    private LocalDateTime actualStartTime;
    private LocalDateTime actualEndTime;

    /**
     * Because this is a Boolean wrapper, Lombok names the getter getException rather than
     * isException, and the value may be null.
     */
    private Boolean exception;
    private String processSerialNumber;
    private String compositionId;
    private String sourceEntityName;

}

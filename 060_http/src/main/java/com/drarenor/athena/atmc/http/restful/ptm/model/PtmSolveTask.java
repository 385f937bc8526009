/*
 * Carries a task's uid, definition code, name, serial number, state, row data and unique keys as
 * mutable fields. Lombok supplies setters, equals, hashCode and toString over all eight fields,
 * and the getters are written by hand.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

import java.util.List;
import java.util.Map;

/**
 * 待办任务 DTO
 */
@ToString
@Setter
@EqualsAndHashCode
public class PtmSolveTask {
    private String taskUid;
    private List<Map<String,Object>> data;
    private List<String> uniKeys;
    private String serialNumber;
    private Integer state;
    private String taskDefCode;
    private String taskName;
    private Long originalWorkItemId;

    public String getTaskUid() {
        return taskUid;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this
     * object and in its equals and hashCode.
     */
    public List<Map<String, Object>> getData() {
        return data;
    }

    public List<String> getUniKeys() {
        return uniKeys;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public Integer getState() {
        return state;
    }

    public String getTaskDefCode() {
        return taskDefCode;
    }

    public String getTaskName() {
        return taskName;
    }

    public Long getOriginalWorkItemId() {
        return originalWorkItemId;
    }
}

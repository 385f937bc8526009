/*
 * Holds the fields common to a run's node records, with id as the @Id key and wid and rid naming
 * the run. Equality and hashCode ignore BaseModel's fields because callSuper is false.
 */
package com.drarenor.athena.sccommon.pojo.model;

import java.time.LocalDateTime;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;

/**
 * Fields shared by the node summary and node detail records of a workflow run.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class WorkflowNodeBaseModel extends BaseModel {

    @Id
    private String id;

    private String wid;

    private String rid;

    private String nodeId;

    private String groupId;

    private String type;

    private LocalDateTime timestamp;

    private String name;

    private Map<String, Object> loopInfo;

    /**
     * Sets every field except id, which this constructor leaves null.
     */
    public WorkflowNodeBaseModel(String wid, String rid, String nodeId, String groupId, String type, LocalDateTime timestamp, String name, Map<String, Object> loopInfo) {
        this.wid = wid;
        this.rid = rid;
        this.nodeId = nodeId;
        this.groupId = groupId;
        this.type = type;
        this.timestamp = timestamp;
        this.name = name;
        this.loopInfo = loopInfo;
    }
}

/*
 * Maps one node's summary record to the MongoDB collection workflowNodeSummary. It keeps a summary
 * map on top of the WorkflowNodeBaseModel fields, and its compound index is on wid, rid and
 * loopInfo.
 */
package com.drarenor.athena.sccommon.pojo.model;

import com.drarenor.athena.sccommon.util.JsonUtil;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "workflowNodeSummary")
@CompoundIndexes({
        @CompoundIndex(name = "wrlCpx", def = "{'wid': 1, 'rid' : 1, 'loopInfo': 1}")
})
public class WorkflowNodeSummaryModel extends WorkflowNodeBaseModel {

    private Map<String, Object> summary;

    public WorkflowNodeSummaryModel(String wid, String rid, String nodeId, String groupId, String type, LocalDateTime timestamp, String name, Map<String, Object> loopInfo, Map<String, Object> summary) {
        super(wid, rid, nodeId, groupId, type, timestamp, name, loopInfo);
        // A null summary becomes an empty HashMap, so a newly built model never holds null in this
        // field.
        if(summary == null){
            this.summary = new HashMap<>();
        }else{
            this.summary = summary;
        }
    }

    public Map<String, Object> getSummary() {
        return summary;
    }

    // There is no null check here, so setSummary(null) does leave the field null.
    public void setSummary(Map<String, Object> summary) {
        this.summary = summary;
    }

    @Override
    public String toString() {
        return JsonUtil.getJsonString(this);
    }

}

/*
 * Maps one node's detail record to the MongoDB collection workflowNodeDetail. It adds a free-form
 * detail map to the fields kept by WorkflowNodeBaseModel. Every compound index starts with wid and
 * then rid, and the indexes differ only in which of nodeId, groupId, type and loopInfo come after.
 * Lookups that filter on a leading run of those fields, in that order, can therefore be served
 * from an index. toString delegates to JsonUtil.getJsonString.
 */
package com.drarenor.athena.sccommon.pojo.model;

import com.drarenor.athena.sccommon.util.JsonUtil;

import java.time.LocalDateTime;
import java.util.Map;

import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "workflowNodeDetail")
@CompoundIndexes({
        @CompoundIndex(name = "wrgCpx", def = "{'wid': 1, 'rid' : 1, 'groupId': 1}"),
        @CompoundIndex(name = "wrglCpx", def = "{'wid': 1, 'rid' : 1, 'groupId': 1, 'loopInfo': 1}"),
        @CompoundIndex(name = "wrnCpx", def = "{'wid': 1, 'rid' : 1, 'nodeId': 1}"),
        @CompoundIndex(name = "wrnlCpx", def = "{'wid': 1, 'rid' : 1, 'nodeId': 1, 'loopInfo': 1}"),
        @CompoundIndex(name = "wrngCpx", def = "{'wid': 1, 'rid' : 1, 'nodeId': 1, 'groupId': 1}"),
        @CompoundIndex(name = "wrnglCpx", def = "{'wid': 1, 'rid' : 1, 'nodeId': 1, 'groupId': 1, 'loopInfo': 1}"),
        @CompoundIndex(name = "wrntCpx", def = "{'wid': 1, 'rid' : 1, 'nodeId': 1, 'type': 1}"),
        @CompoundIndex(name = "wrngtCpx", def = "{'wid': 1, 'rid' : 1, 'nodeId': 1, 'groupId': 1, 'type': 1}"),
})
public class WorkflowNodeDetailModel extends WorkflowNodeBaseModel {

    private Map<String, Object> detail;

    // Passes the eight shared fields to the base class unchanged and stores detail exactly as
    // given, including null. The summary model's constructor differs here, because it replaces a
    // null map with an empty one.
    public WorkflowNodeDetailModel(String wid, String rid, String nodeId, String groupId, String type, LocalDateTime timestamp, String name, Map<String, Object> loopInfo, Map<String, Object> detail) {
        super(wid, rid, nodeId, groupId, type, timestamp, name, loopInfo);
        this.detail = detail;
    }

    public Map<String, Object> getDetail() {
        return detail;
    }

    public void setDetail(Map<String, Object> detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        return JsonUtil.getJsonString(this);
    }

}

/*
 * Static helpers for summary messages. They convert PTM backlog types and workitem records into
 * the flow-engine BpmActivityWorkitem, find a matching row in state data, and tell approval tasks
 * apart. The private constructor prevents instantiation.
 */
package com.drarenor.athena.atmc.common.util;

import com.drarenor.athena.atmc.core.meta.enums.km.TmTaskCategoryEnum;
import com.drarenor.athena.atmc.core.meta.enums.km.TmTaskPatternEnum;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmWorkItemRecordDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * SummaryMessagesUtils
 */
public class SummaryMessagesUtils {

    private SummaryMessagesUtils() {
    }

    /**
     * PTM backlog type 0 (normal) is the flow engine's workitem type 1; other types keep their number.
     */
    public static Integer translateBacklogType(Integer ptmBacklogType) {
        // Example: null or 0 gives 1, and 2 stays 2. The null check runs first, so the Integer is
        // unboxed only when it is present.
        return ptmBacklogType == null || ptmBacklogType == 0 ? 1 : ptmBacklogType;
    }

    public static BpmActivityWorkitem translatePtmWorkItem(PtmBacklog ptmBacklog, PtmWorkItemRecordDTO workItem) {
        // Copies the PTM workitem record field by field. The id is kept both as the numeric id and
        // as its string workitemId, and only the type comes from the backlog.
        BpmActivityWorkitem workitem = new BpmActivityWorkitem();
        workitem.setId(workItem.getId());
        workitem.setWorkitemId(String.valueOf(workItem.getId()));
        workitem.setPerformerId(workItem.getPerformerId());
        workitem.setPerformerName(workItem.getPerformerName());
        workitem.setAgentPerformerId(workItem.getAgentPerformerId());
        workitem.setAgentPerformerName(workItem.getAgentPerformerName());
        workitem.setComment(workItem.getComment());
        workitem.setState(workItem.getState());
        workitem.setSubState(workItem.getSubState());
        workitem.setCreateType(workItem.getCreateType());
        workitem.setClosedTime(workItem.getClosedTime());
        workitem.setType(translateBacklogType(ptmBacklog.getType()));
        return workitem;
    }

    /**
     * Index of the first entry whose values on every key equal the data's, or -1.
     */
    public static Integer withinStateData(List<Map<String, Object>> stateData, Map<String, Object> data, List<String> keys) {
        // Example: keys [a], stateData [{a:1},{a:2}] and data {a:2} give 1. A key missing on both
        // sides counts as equal, since both are null, and an empty key list matches the first row.
        for (int i = 0; i < stateData.size(); i++) {
            Map<String, Object> item = stateData.get(i);
            if (keys.stream().allMatch(key -> Objects.equals(item.get(key), data.get(key)))) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isApprovalTask(String pattern, String category) {
        // Both values must match. Calling equals on the constant makes a null pattern or category
        // simply false.
        return TmTaskPatternEnum.BUSINESS.getValue().equals(pattern) && TmTaskCategoryEnum.APPROVAL.getValue().equals(category);
    }
}

/*
 * Builds a debugging view of a work item. It picks one of several mapper queries by the kind of
 * item, falls back to the PTM transform service when that query returns nothing, and turns each
 * returned row into a list of name/value pairs. Raw column keys are relabelled through the static
 * NAME_MAP, which is filled once in the static initializer and only read afterwards.
 */
package com.drarenor.athena.atmc.debug.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.dao.ActivityDefineMapper;
import com.drarenor.athena.atmc.dao.BacklogItemMapper;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskDebuggerService {

    private static final Logger log = LoggerFactory.getLogger(TaskDebuggerService.class);

    @Autowired
    ActivityDefineMapper activityDefineMapper;

    @Autowired
    BacklogMapper backlogMapper;

    @Autowired
    BacklogItemMapper backlogItemMapper;

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private PtmTransformService ptmTransformService;

    /**
     * Maps raw row keys to display labels. A key that is absent here is shown under its own name.
     */
    private static final Map NAME_MAP = new HashMap();

    static {
        NAME_MAP.put("processSerialNumber", "流程序号");
        NAME_MAP.put("processSqlId", "流程SqlId");
        NAME_MAP.put("projectSqlId", "项目SqlId");
        NAME_MAP.put("bpmActivitySqlId", "bpm活动SqlId");
        NAME_MAP.put("tmActivityId", "themeMap任务Id");
        NAME_MAP.put("tenantId", "租户Id");
        NAME_MAP.put("bpmActivityData", "bpm关卡变量(data)");
        NAME_MAP.put("bpmProcessData", "bpm流程变量(data)");
        NAME_MAP.put("backlogId", "任务(待办)Id");
        NAME_MAP.put("backlogItemId", "子任务(子待办)Id");
        NAME_MAP.put("workItemId", "workItemId(工作项Id)");
        NAME_MAP.put("bpmStepSqlId", "bpmStepSqlId");
        NAME_MAP.put("bpmWorkItemId", "bpmWorkItemId");
        NAME_MAP.put("dataFrom", "来源类型");
    }

    /**
     * Picks the row source in this order: an item with an activity definition and child work items
     * uses the group query, one with a definition but no children uses the backlog query, and one
     * without a definition uses the API-execution-error backlog query.
     */
    public List<Object> getTaskDebugger(long workitemId, AuthoredUser user) {
        List<Map> list = null;
        ActivityDefine activityDefine = activityDefineMapper.selectByWorkItemId(workitemId);
        if(null != activityDefine){
            if(this.bpmActivityWorkitemMapper.selectChildCount(workitemId) > 0){
                list = bpmActivityWorkitemMapper.getDebuggerByGroupId(workitemId);
            }else{
                list = backlogMapper.getDebuggerByWorkItemId(workitemId);
            }
        }else{
            list = backlogMapper.getApiExecuteErrorBacklogDebuggerInfo(workitemId);
        }

        // 基本信息查询为空，表示PTM任务物件
        if(CollectionUtils.isEmpty(list)){
            list = ptmTransformService.getBacklogDebugger(workitemId);
        }

        return processDebuggerData(list);
    }

    /**
     * Converts each row map into a list of {name, value} maps, giving one inner list per row. Item
     * order follows the row map's key iteration order.
     */
    static List<Object> processDebuggerData(List<Map> list) {
        List<Object> result = new ArrayList<>();
        for (Map map : list) {
            List<Map> items = new ArrayList<>();
            for (Object o : map.keySet()) {
                Map item = new HashMap();
                // MapUtils.getObject falls back to the key itself. For example, 'tenantId' becomes
                // its mapped label, while an unmapped key such as 'foo' stays 'foo'.
                item.put("name", MapUtils.getObject(NAME_MAP, o, o));
                item.put("value", map.get(o));
                items.add(item);
            }
            result.add(items);
        }
        return result;
    }
}

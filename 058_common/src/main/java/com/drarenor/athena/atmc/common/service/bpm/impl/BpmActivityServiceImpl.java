/*
 * Reads contact fields out of activity-step JSON and closes a step's records in bulk. The getters
 * never throw on missing data: a null object, a missing emailMessage or a missing key all yield
 * null. Both close methods issue a single UPDATE through MyBatis-Plus with a null entity, so only
 * the columns named in set() change.
 */
package com.drarenor.athena.atmc.common.service.bpm.impl;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.enums.WorkitemState;
import com.drarenor.athena.atmc.core.meta.constants.GlobalConstant;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;

import java.time.LocalDateTime;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 活动步骤数据中的跨组织联系信息：邮件通知（emailMessage）的联系人邮箱（contacts）与电话（contactPhone），
 * 对方组织（供应商）的名称（customTenantName，租户方案决定的对方租户）；步骤完成时关闭其待办与特殊工作项
 */
@Service
public class BpmActivityServiceImpl {

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    public String getEmail(JSONObject data) {
        return getEmailMessageValue(data, "contacts");
    }

    public String getContact(JSONObject data) {
        return getEmailMessageValue(data, "contactPhone");
    }

    /**
     * customTenantName is read at the top level of the step data, not inside emailMessage.
     */
    public String getSupplierName(JSONObject data) {
        return data == null ? null : data.optString("customTenantName", null);
    }

    /**
     * Marks every backlog of the step closed, whatever its current state, and stamps the modify
     * time.
     */
    public void closedBackLogByBpmStepId(Long bpmStepId) {
        backlogMapper.update(null, new UpdateWrapper<Backlog>().eq("bpm_activity_step_id", bpmStepId).set("closed", 1).set("modify_date", LocalDateTime.now()));
    }

    /**
     * 步骤下未结束的逾期（type 88）与辅助执行人（type 11）工作项，即或签/会签关闭时（closeSingOrWorkitemByBpmStepId）略过的
     */
    public void closeSpecialWorkitemByBpmStepId(Long bpmStepId) {
        // One timestamp is reused so closed_time and the row modify time are identical.
        LocalDateTime now = LocalDateTime.now();
        // The closed_time IS NULL filter leaves already-closed workitems and their close times
        // untouched, so a repeated call changes nothing more.
        bpmActivityWorkitemMapper.update(null, new UpdateWrapper<BpmActivityWorkitem>().eq("activity_step_id", bpmStepId)
                .in("type", GlobalConstant.OVERDUE_BACKLOG_TYPE, GlobalConstant.ASSIST_TYPE).isNull("closed_time")
                .set("state", WorkitemState.COMPLETED.getValue()).set("closed_time", now).set("row_moidfy_time", now));
    }

    /**
     * Example: {"emailMessage":{"contacts":"a"}} with key contacts gives "a". Key contactPhone
     * gives null, and so does an emailMessage that is not a JSON object.
     */
    private String getEmailMessageValue(JSONObject data, String key) {
        JSONObject emailMessage = data == null ? null : data.optJSONObject("emailMessage");
        return emailMessage == null ? null : emailMessage.optString(key, null);
    }
}

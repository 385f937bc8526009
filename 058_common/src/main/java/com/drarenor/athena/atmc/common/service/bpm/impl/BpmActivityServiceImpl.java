package com.drarenor.athena.atmc.common.service.bpm.impl;

import net.sf.json.JSONObject;

import org.springframework.stereotype.Service;

/**
 * 活动步骤数据中的跨组织联系信息：邮件通知（emailMessage）的联系人邮箱（contacts）与电话（contactPhone），
 * 对方组织（供应商）的名称（customTenantName，租户方案决定的对方租户）
 */
@Service
public class BpmActivityServiceImpl {

    public String getEmail(JSONObject data) {
        return getEmailMessageValue(data, "contacts");
    }

    public String getContact(JSONObject data) {
        return getEmailMessageValue(data, "contactPhone");
    }

    public String getSupplierName(JSONObject data) {
        return data == null ? null : data.optString("customTenantName", null);
    }

    private String getEmailMessageValue(JSONObject data, String key) {
        JSONObject emailMessage = data == null ? null : data.optJSONObject("emailMessage");
        return emailMessage == null ? null : emailMessage.optString(key, null);
    }
}

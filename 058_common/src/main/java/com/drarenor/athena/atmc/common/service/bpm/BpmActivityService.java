/*
 * Contract for cross-organization contact handling of activity steps. It reads the email, contact
 * and supplier name out of step data, resolves the target tenant and user from an email or phone,
 * and picks the appendix type for an email or a message. It also closes a step's backlogs and
 * special workitems by step id.
 */
package com.drarenor.athena.atmc.common.service.bpm;

import com.drarenor.athena.atmc.common.enums.WorkitemAppendixType;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.bpm.BpmActivityStepDTO;
import net.sf.json.JSONObject;

import java.util.Map;

/**
 * BpmActivityService
 */
public interface BpmActivityService {
    Map<String,String> getTargetTenantAndUser(AuthoredUser authoredUser, String email, String phone);
    void updateEmailPerformerId(BpmActivityStepDTO activityStepDTO, String commonTenantUserId);
    String getContact(JSONObject data);
    String getSupplierName(JSONObject data);
    WorkitemAppendixType getContactsType(String tenantId, JSONObject emailMessage, String projectDefCode);
    void closedBackLogByBpmStepId(Long id);
    void closeSpecialWorkitemByBpmStepId(Long id);
    WorkitemAppendixType getEmailType(String tenantId, String userEmail, String tmTaskId);
    String getEmail(JSONObject data);
}

/*
 * Resends a work item that was assigned through an email reply, recording the outcome on its
 * appendix row. The flow resolves the task's project code, classifies the appendix email, and only
 * for a normal email rebinds the work item to the user behind that email. A BPM work item (one
 * with an activity step) gets its step data, performer and BPM engine assignment updated and a
 * mail sent. A work item without a step is handed to PTM instead. The appendix error code records
 * the state, and once it is ReSend any repeat call returns the stored message without further
 * work.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.BpmWorkitemAppendix;
import com.drarenor.athena.atmc.common.domain.backlog.ReplyTaskMessageDTO;
import com.drarenor.athena.atmc.common.enums.WorkitemAppendixType;
import com.drarenor.athena.atmc.common.service.bpmworkitemappendix.impl.BpmWorkitemAppendixServiceImpl;
import com.drarenor.athena.atmc.email.service.EmailService;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.bpm.BpmService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sf.json.JSONObject;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 待办回复
 */
@Service
public class BpmReplyBacklogService extends ReplyBacklogParentService {

    private static final Logger log = LoggerFactory.getLogger(BpmReplyBacklogService.class);

    @Autowired
    private TaskMapper taskMapper;

    @Autowired
    private BpmActivityStepMapper bpmActivityStepMapper;

    @Autowired
    private BpmActivityMapper bpmActivityMapper;

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private EmailService emailService;

    @Autowired
    private BpmService bpmService;

    /**
     * 回复待办重发，只有第一次需要验证及发邮件，剩下次数只更改状态
     *
     */
    public ReplyTaskMessageDTO replyTaskResendTask(long backlogId ,AuthoredUser user) {
        // The backlog id doubles as the appendix primary key; the appendix carries the target
        // email and the last result code.
        BpmWorkitemAppendix appendix = bpmWorkitemAppendixMapper.selectById(backlogId);
        // Already resent: returns the ReSend message without validation, mail or any database
        // write.
        if(Objects.equals(appendix.getErrorCode(), WorkitemAppendixType.ReSend.getValue())){
            ReplyTaskMessageDTO result = BpmWorkitemAppendixServiceImpl.translateReplyTaskMessage(WorkitemAppendixType.ReSend.getValue());
            return result;
        }
        // The project code is needed to classify the email; without one the request fails before
        // anything is changed.
        String tmProjectCode = getTmProjectCode(backlogId);
        if(StringUtils.isBlank(tmProjectCode)){
            throw ErrorCodeEnum.CAN_NOT_FIND_TASK_CODE.getBusinessException();
        }
        String userEmail = appendix.getEmail();
        // Classification depends on tenant, email and project code; the outcome chooses both the
        // message and the stored code.
        WorkitemAppendixType workitemAppendixType = bpmActivityService.getEmailType(user.getTenantId(), userEmail , tmProjectCode);
        ReplyTaskMessageDTO result = BpmWorkitemAppendixServiceImpl.translateReplyTaskMessage(workitemAppendixType.getValue());
        // For non-normal types this code is what gets persisted below, so a later call
        // reclassifies rather than short-circuiting.
        appendix.setErrorCode(workitemAppendixType.getValue());
        if(workitemAppendixType == WorkitemAppendixType.Normal){
            // An activity step exists only for BPM work items, which decides between the BPM and
            // PTM branches.
            BpmActivityStep step = bpmActivityStepMapper.selectByWorkitemId(backlogId);

            // step没有所以不是bpm待办，是tpm待办
            if(step != null){
                JSONObject bpmData = step.getData();
                BpmActivity bpmActivity = bpmActivityMapper.selectByWorkItemId(backlogId);
                String processSerialNumber = bpmActivity.getProcessSerialNumber();
                // Must run before sendEmail because it writes the email into bpmData's
                // emailMessage, which the mail is built from; it also throws if no tenant user can
                // be resolved.
                Map userMap = updateBpmData(user,bpmData,userEmail);
                // The target tenant for the mail is read before the work item is updated, so the
                // mail uses the work item's existing target tenant rather than the newly resolved
                // one.
                BpmActivityWorkitem bpmActivityWorkitem = bpmActivityWorkitemMapper.selectOne(Wrappers.<BpmActivityWorkitem>lambdaQuery().eq(BpmActivityWorkitem::getId,backlogId));
                String targetTenantId = null;
                if(null!=bpmActivityWorkitem){
                    targetTenantId = bpmActivityWorkitem.getTargetTenantId();
                }
                emailService.sendEmail(backlogId, processSerialNumber,bpmData,"COMMON",targetTenantId);
                // Rebinds the work item to the resolved user, name and tenant, writing only the
                // fields set here plus the id.
                BpmActivityWorkitem wi = BpmActivityWorkitem.builder().id(backlogId).performerId(MapUtils.getString(userMap,"userId")).performerName(MapUtils.getString(userMap,"userName")).targetTenantId(MapUtils.getString(userMap,"tenantId")).build();
                bpmActivityWorkitemMapper.updateById(wi);
                // The BPM engine is told the new performer as {"performerIds": [{"performerId",
                // "workitemId"}]}.
                List<Map> performers = new ArrayList<>();
                Map performerMap = new HashMap();
                performerMap.put("performerId",userMap.get("userId"));
                performerMap.put("workitemId",backlogId);
                performers.add(performerMap);
                Map para = new HashMap();
                para.put("performerIds",performers);

                bpmService.updatePerformer(para);
            }else{
                ptmBacklogTransformService.addEmailBacklog(user,backlogId,userEmail);
            }
            // Both branches mark the appendix as ReSend, so the next call takes the early return
            // at the top.
            appendix.setErrorCode(WorkitemAppendixType.ReSend.getValue());
            result = BpmWorkitemAppendixServiceImpl.translateReplyTaskMessage(WorkitemAppendixType.ReSend.getValue());
        }
        // Persists whichever code was set: ReSend after a successful normal resend, otherwise the
        // classification result.
        bpmWorkitemAppendixMapper.updateById(appendix);
        return result;
    }

    //将wi相关信息修改到bpm_data里
    private Map updateBpmData(AuthoredUser user, JSONObject bpmData, String userEmail){
        // Resolves the tenant user behind the email and returns it as a map with keys tenantId,
        // userId and userName.
        Map result = new HashMap();
        String tenantId = null;
        String userId = null;
        String userName = null;
        // The returned map must contain workItemToTenantId and commonTenantUserId; a null or empty
        // map aborts the resend.
        Map<String, String> tenantAuthUserMap = bpmActivityService.getTargetTenantAndUser(user, userEmail, "");
        if(tenantAuthUserMap!=null && tenantAuthUserMap.size()>0){
            tenantId = tenantAuthUserMap.get("workItemToTenantId");
            userId = tenantAuthUserMap.get("commonTenantUserId");
            // The user id is the fallback display name when the user lookup returns nothing.
            userName = userId;
            UserDTO userDTO = userService.query(userId);
            if(userDTO!=null){
                userName = userDTO.getName();
            }
            // Changes bpmData in place, so the caller's JSON object now carries the new contact.
            JSONObject emailMessage = bpmData.getJSONObject("emailMessage");
            emailMessage.put("contacts",userEmail);
            result.put("tenantId",tenantId);
            result.put("userId",userId);
            result.put("userName",userName);
            return result;
        }else{
            throw ErrorCodeEnum.CREATE_PERSON_TENANT_FAIL.getBusinessException();
        }
    }

    /**
     * Uses the BPM task found by work item id, or else the project card PTM translates for the
     * backlog id, and returns its TM task id; null when neither source finds a task.
     */
    @Override
    public String getTmProjectCode(Long backlogId) {
        String tmProjectCode = null;
        Task task = taskMapper.selectPartialByWorkitemSqlId(backlogId);
        if (task == null) { // 无BPM代办数据
            task = ptmBacklogTransformService.translateProjectCardByBacklogId(backlogId);
        }
        if (task != null){
            tmProjectCode = task.getTmTaskId();
        }
        return tmProjectCode;
    }


}

/*
 * Lets users be added to an overdue backlog that is tracked in PTM. Both methods do nothing when
 * no PTM address is configured or the assistant text is empty, or when no local overdue backlog
 * has the given id. Otherwise they fetch the PTM backlog record for it and walk a JSON array of
 * user objects. addAssistant registers each user as an assist performer on the backlog's work
 * item, while addWorkItem adds a BPM work item per user on the backlog's activity.
 */
package com.drarenor.athena.atmc.ptm.service.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.bpm.TaskEngineService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmActivityRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmAssistBacklogRequestDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.ptm.service.PtmOverdueBacklogService;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PtmOverdueBacklogServiceImpl implements PtmOverdueBacklogService {

    private static final Logger log = LoggerFactory.getLogger(PtmOverdueBacklogServiceImpl.class);

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    @Autowired
    private PtmService ptmService;

    @Autowired
    private TaskEngineService taskEngineService;

    @Override
    public void addAssistant(Long overdueBacklogId, String assistant, AuthoredUser authoredUser) {
        //如果没有ptm的环境只用退出不处理
        if (!this.enablePTM()){
            return;
        }
        if (StringUtils.isEmpty(assistant)){
            return;
        }

        // Looks up the local overdue row; its overdue backlog id, not the given id, keys the PTM
        // record.
        PtmBacklog overdueBacklog = ptmBacklogMapper.selectOverdueById(overdueBacklogId);
        if (overdueBacklog != null) {
            PtmBacklogRecordDTO ptmBacklogRecord = ptmService.getBacklogRecord(overdueBacklog.getOverdueBacklogId());
            // The text must be a JSON array of objects, such as
            // [{"userId":"u1","userName":"Ann"},{"userId":"u2"}]; entries without userId are
            // skipped.
            JSONArray array = JSONArray.fromObject(assistant);
            for (Object o : array) {
                JSONObject user = (JSONObject) o;
                if (!user.containsKey("userId")) continue;

                // The display name falls back to the user id, so the second entry above gets
                // performer name "u2".
                String userName = user.getString("userId");
                if (user.containsKey("userName")){
                    userName = user.getString("userName");
                }

                PtmAssistBacklogRequestDTO assistRequest = PtmAssistBacklogRequestDTO.builder()
                        .workItemId(ptmBacklogRecord.getWorkItemId())
                        .performerId(user.getString("userId"))
                        .performerName(userName)
                        .build();
                // One PTM call is made per listed user, with no check for repeated ids.
                ptmService.addAssistBacklog(assistRequest);
            }
        }
    }

    @Override
    public void addWorkItem(Long overdueBacklogId, String assistant, AuthoredUser authoredUser) {
        //如果没有ptm的环境只用退出不处理
        if (!this.enablePTM()){
            return;
        }
        if (StringUtils.isEmpty(assistant)){
            return;
        }

        PtmBacklog overdueBacklog = ptmBacklogMapper.selectOverdueById(overdueBacklogId);
        if (overdueBacklog != null) {
            PtmBacklogRecordDTO ptmBacklogRecord = ptmService.getBacklogRecord(overdueBacklog.getOverdueBacklogId());
            // The activity record is fetched once, and its BPM activity uid is used for every
            // added user.
            PtmActivityRecordDTO ptmActivityRecordDTO = ptmService.getActivityRecord(ptmBacklogRecord.getActivityId());
            JSONArray array = JSONArray.fromObject(assistant);
            for (Object o : array) {
                JSONObject user = (JSONObject) o;
                if (!user.containsKey("userId")) continue;
                // The backlog's current performer is skipped case-insensitively, so "U1" matches a
                // performer "u1".
                if (StringUtils.equalsIgnoreCase(user.getString("userId"),ptmBacklogRecord.getPerformerId())) continue;

                taskEngineService.addWorkitem(ptmActivityRecordDTO.getBpmActivityUid(), user.getString("userId"));
            }
        }
    }

    /**
     * 判断当前是否启用PTM，PTM地址为空代表不启用
     */
    private boolean enablePTM() {
        // Blank covers null, empty and whitespace-only addresses.
        return StringUtils.isNotBlank(envProperties.getPtmUri());
    }
}

/*
 * Resolves a backlog entry from an id that may be either a backlog id or a work item id, using the
 * local PTM backlog table and remote PTM records, then uses it to send reminders and sign notices.
 * getBacklogByWorkItemIdForPTM is the shared lookup: it returns a Backlog and also writes the
 * resolved backlog id and proxy token back into the caller's BacklogPerformerBO. batchRemind runs
 * that lookup for each performer, posts an async record event and sends a reminder. signNotice
 * stores the notified users as a SignInform row, then publishes one RabbitMQ message per user.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.backlog.service.BacklogNoticeParentService;
import com.drarenor.athena.atmc.backlog.service.BacklogNoticeService;
import com.drarenor.athena.atmc.common.domain.backlog.SignNoticeDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.SignInformMapper;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogPerformerBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmTaskRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmWorkItemRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.SignInform;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.message.eventbus.event.RecordBacklogPerformerNoticeMsgEvent;
import com.drarenor.athena.atmc.mq.dto.SignNoticeMqDTO;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.google.common.collect.Maps;
import com.google.common.eventbus.AsyncEventBus;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * setProxyToken, used in the lookup, is inherited from BacklogNoticeParentService.
 */
@Service
public class BacklogNoticeServiceImpl extends BacklogNoticeParentService implements BacklogNoticeService {

    private static final Logger log = LoggerFactory.getLogger(BacklogNoticeServiceImpl.class);

    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;
    @Autowired
    private PtmService ptmService;
    @Autowired
    private BacklogRemindService backlogRemindService;
    @Autowired
    private AsyncEventBus asyncEventBus;
    @Autowired
    private PtmTransformService ptmTransformService;
    @Autowired
    private SignInformMapper signInformMapper;
    /**
     * Used only by signNotice to publish sign notice messages.
     */
    @Autowired
    RabbitTemplate rabbitTemplate;

    /**
     * Tries each source in turn and stops at the first hit: backlog primary key, then local rows
     * for the id as a work item, then the remote work item record's backlog, whose work item id is
     * looked up locally again.
     */
    @Override
    public Backlog getBacklogByWorkItemIdForPTM(BacklogPerformerBO backlogPerformerBO, Long backlogIdOrWorkItemId) {
        PtmBacklog ptmBacklog = ptmBacklogMapper.selectById(backlogIdOrWorkItemId);

        if(ptmBacklog == null){
            // Runs when the id is not a backlog primary key; the performer id decides which row
            // wins when several share the work item.
            ptmBacklog =  getByWorkItemId(backlogPerformerBO.getPerformerId(), backlogIdOrWorkItemId);
            if(ptmBacklog == null){
                //ptmBacklogRecord里包含workItemId信息
                PtmWorkItemRecordBO ptmWorkItemRecord = ptmService.getWorkItemRecord(backlogIdOrWorkItemId);
                // The remote work item record is only followed when it names a backlog, and its
                // backlog record supplies the work item id used for the second local lookup.
                if(ptmWorkItemRecord !=null && ptmWorkItemRecord.getBacklogId()!=null){
                    //查询待办
                    PtmBacklogRecordDTO ptmBacklogRecord = ptmService.getBacklogRecord(ptmWorkItemRecord.getBacklogId());
                    if(ptmBacklogRecord != null){
                        ptmBacklog = getByWorkItemId(backlogPerformerBO.getPerformerId(), ptmBacklogRecord.getWorkItemId());
                    }
                }
            }
        }
        // Every source came up empty, so the caller's BO keeps its original backlogId and no proxy
        // token.
        if(ptmBacklog == null){
            return null;
        }
        //同步数据
        Backlog backlog = Backlog.builder().id(ptmBacklog.getBacklogId()).name(ptmBacklog.getTaskName())
                .endTime(ptmBacklog.getPlanEndTime()).startTime(ptmBacklog.getCreateTime())
                .performerId(ptmBacklog.getPerformerId()).importance(ptmBacklog.getFavorite())
                .content(ptmBacklog.getTaskName()).activityCode(ptmBacklog.getTaskDefCode())
                .tenantId(ptmBacklog.getTargetTenantId()).taskId(ptmBacklog.getProjectId()).build();
        //赋值backlogId
        backlogPerformerBO.setBacklogId(backlog.getId());
        //赋值proxyToken
        PtmTaskRecordBO taskRecord = ptmService.getTaskRecord(ptmBacklog.getTaskId());
        // The lookup id is the backlog's task id, not the project id that was copied into taskId
        // above; when no task record is found, the proxy token is left unset.
        if (taskRecord != null) {
            setProxyToken(backlogPerformerBO, taskRecord.getProxyToken());
        }

        // Both name and content come from the task name, startTime comes from the backlog's create
        // time, and taskId holds the project id that batchRemind later translates into a Task.
        return backlog;
    }

    /**
     * Returns null when no row of type 0, 1 or 2 exists. Otherwise it prefers this user's type 2
     * row, then this user's type 1 row, else the first filtered row. For example, with rows (type
     * 0, user A), (type 1, user B), (type 2, user C), user B gets its type 1 row and user D gets
     * the type 0 row of user A.
     */
    private PtmBacklog getByWorkItemId(String noticeUserId, Long workItemId) {
         PtmBacklog ptmBacklog =  null;
        //过滤类型为0、1、2的待办
         List<PtmBacklog> list = ptmBacklogMapper.selectByWorkItemId(workItemId).stream()
                .filter(c -> c.getType()==0 || c.getType()==1 || c.getType()==2).collect(Collectors.toList());
         if (CollectionUtils.isNotEmpty(list)&& list.size() > 0) {
             Optional<PtmBacklog> optionalPtmBacklog = list.stream().filter(
                     c -> Objects.equals(c.getPerformerId(), noticeUserId)
                             && c.getType() == 2).findFirst();
             if (!optionalPtmBacklog.isPresent()) {
                 optionalPtmBacklog = list.stream().filter(
                         c -> Objects.equals(c.getPerformerId(), noticeUserId)
                                 && c.getType() == 1).findFirst();
             }
             if (optionalPtmBacklog.isPresent()) {
                 ptmBacklog = optionalPtmBacklog.get();
             } else {
                 // The fallback can return a row belonging to another performer.
                 ptmBacklog = list.get(0);
             }
         }
        return ptmBacklog;
    }


    /**
     * Performers are handled one at a time with no shared state between them, and the current user
     * is never reminded about their own entry.
     */
    @Override
    public void batchRemind(List<BacklogPerformerBO> backlogPerformerBO, AuthoredUser authoredUser) {

        backlogPerformerBO.forEach(backlogitem ->{
            if (!authoredUser.getUserId().equals(backlogitem.getPerformerId())) {
                Task task = null;
                // The BO's backlogId is passed as the lookup id, and the lookup may overwrite it
                // with the resolved backlog id before the event and reminder read the BO.
                Backlog backlog = getBacklogByWorkItemIdForPTM(backlogitem,backlogitem.getBacklogId());
                if(backlog!=null){
                    task=ptmTransformService.translateProjectOrProjectCard(backlog.getTaskId());
                }
                // A missing task or backlog is only logged; the record event and the reminder are
                // still sent, with nulls in place of the missing values.
                if(task==null){
                    log.warn("\u67e5\u4e0d\u5230\u5bf9\u5e94\u7684task\uff0ctaskId:{}", backlog == null ? null : backlog.getTaskId());
                }
                // 记录响应消息
                BacklogEventDTO backlogEventDTO = new BacklogEventDTO(backlog, task, null, null, null);
                RecordBacklogPerformerNoticeMsgEvent recordMsgEvent = new RecordBacklogPerformerNoticeMsgEvent(backlogEventDTO, authoredUser);
                recordMsgEvent.setBacklogPerformer(backlogitem);
                // The event is handled asynchronously, so the message record may be written after
                // the reminder below is sent.
                asyncEventBus.post(recordMsgEvent);

                backlogRemindService.sendPerformerNoticeBacklog(backlogitem, backlog, task, authoredUser);
            }
        });

    }

    /**
     * The current user must be present in the auth context, because its tenant and identity fill
     * both the stored row and each message.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void signNotice(SignNoticeDTO signNoticeDTO) {
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        List<SignNoticeDTO.User> userList = signNoticeDTO.getUsers();

        Map<String, Object> users = Maps.newHashMap();
        // The user list is stored as JSON under a "users" key in signAfter.
        users.put("users", userList);

        SignInform signInform = new SignInform();
        // A new snowflake id is generated on every call, so insertOrUpdate sees a fresh id each
        // time.
        signInform.setId(SnowflakeIdWorker.getInstance().newId());
        signInform.setResourceId(signNoticeDTO.getBacklogId());
        signInform.setResourceType("backlog");
        signInform.setTenantId(authoredUser.getTenantId());
        signInform.setSignAfter(JSON.toJSONString(users));
        signInform.setCreateDate(LocalDateTime.now());
        signInform.setModifyDate(LocalDateTime.now());
        // The row is written before the backlog record check, so it stays committed even when the
        // method returns early without an exception.
        signInformMapper.insertOrUpdate(signInform);

        int type = signNoticeDTO.getType();
        PtmBacklogRecordDTO backlogRecord = ptmService.getBacklogRecord(signNoticeDTO.getBacklogId());
        if(Objects.isNull(backlogRecord)) {
            log.info("signNotice_getBacklogRecord_is_null,backlogId:{}", signNoticeDTO.getBacklogId());
            return;
        }

        // 组建发送给mq的数据
        SignNoticeMqDTO signNoticeMqDTO = new SignNoticeMqDTO();
        // These fields are the same for every message and are copied from the remote backlog
        // record.
        signNoticeMqDTO.setType(type);
        signNoticeMqDTO.setActivityId(backlogRecord.getActivityId());
        signNoticeMqDTO.setBacklogId(signNoticeDTO.getBacklogId());
        signNoticeMqDTO.setTaskId(backlogRecord.getTaskId());
        signNoticeMqDTO.setCreateTime(backlogRecord.getCreateTime());
        SignNoticeMqDTO.User user=new SignNoticeMqDTO.User();
        user.setUserSid(authoredUser.getSid());
        user.setUserId(authoredUser.getUserId());
        user.setUserName(authoredUser.getUserName());
        user.setTenantSid(authoredUser.getTenantSid());
        user.setTenantId(authoredUser.getTenantId());
        user.setTenantName(authoredUser.getTenantName());
        user.setToken(authoredUser.getToken());
        signNoticeMqDTO.setUser(user);
        // One message goes out per notified user. The same DTO is reused and only its notice user
        // fields change, but it is serialized to a string before the next iteration, so each
        // message keeps its own user and send time.
        for (SignNoticeDTO.User signNoticeUser : userList) {
            signNoticeMqDTO.setSignNoticeUserId(signNoticeUser.getUserId());
            signNoticeMqDTO.setSignNoticeUserName(signNoticeUser.getUserName());
            signNoticeMqDTO.setSignNoticeSendTime(LocalDateTime.now());
            rabbitTemplate.convertAndSend("athena.atmc.message", "athena.atmc.message.sign.notice", JsonUtils.objectToString(signNoticeMqDTO));
        }
    }


}

/*
 * Sends a performer notice for a backlog task as an important, unread NOTICE message, and sends a
 * copy to the performer's proxy when there is one. The event handler sets the authoring user into
 * AppAuthContextHolder and calls buildMessageDO. buildMessageDO queries the performer, saves that
 * user's message, then looks up a proxy. It uses the authoring user's token when the backlog
 * belongs to the same tenant and a virtual token of the backlog's tenant otherwise.
 * packageMessageDO builds the message for any recipient, taking the activity id, name and backlog
 * id from a flow-engine ActivityDefine when one exists for the backlog, and from the backlog
 * itself otherwise. Any exception is caught and logged as a warning, so a failure part way through
 * drops the rest of the event.
 */
package com.drarenor.athena.atmc.message.eventbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;
import com.drarenor.athena.atmc.common.enums.TypeEnum;
import com.drarenor.athena.atmc.domain.MessageBoard;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogPerformerBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.message.constant.CategoryEnum;
import com.drarenor.athena.atmc.message.constant.MsgImportanceEnum;
import com.drarenor.athena.atmc.message.constant.MsgStateEnum;
import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import com.drarenor.athena.atmc.message.eventbus.event.RecordBacklogPerformerNoticeMsgEvent;
import com.google.common.collect.Lists;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 待办任务执行人通知消息
 */
@Component
public class RecordBacklogPerformerNoticeMsgSubscriber extends AbstractRecordMsgSubscriber {
    private final static Logger logger = LoggerFactory.getLogger(RecordBacklogPerformerNoticeMsgSubscriber.class);

    //用AllowConcurrentEvents告诉EventBus该方法是线程安全的，可以并发调用。
    @Subscribe
    @AllowConcurrentEvents
    public void noticeBacklogPerformer(RecordBacklogPerformerNoticeMsgEvent event) {
        try {
            //待办信息，注意对象是否存在
            Task                       task   = event.getContent().getTask();
            Backlog             backlog       = event.getContent().getBacklog();
            BacklogPerformerBO  backlogPerformerBO = event.getBacklogPerformer();

            //设置权限用户信息
            AuthoredUser authoredUser = event.getAuthoredUser();
            // Set before any lookup so that services running on the EventBus thread see the
            // event's user.
            AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
            buildMessageDO(task,backlog,backlogPerformerBO,authoredUser);
        } catch (Exception ex){
            logger.warn("发送通知执行人消息失败，错误{}",ex);
        }
    }

    /**
     * The recipient is passed as userDTO, so the same builder produces both the performer's and
     * the proxy's copy.
     */
    private MessageDO packageMessageDO(Task task,Backlog backlog,
                                       BacklogPerformerBO backlogPerformerBO,
                                       UserDTO userDTO,AuthoredUser authoredUser) {

        //基础待办信息
        MessageDO toRecordMsg = new MessageDO();
        toRecordMsg.setUserId(userDTO.getId());
        // The tenant comes from the backlog, not from the authoring user, which matters when the
        // notice crosses tenants.
        toRecordMsg.setTenantId(backlog.getTenantId());
        toRecordMsg.setSource("athena");

        // The language is that of the recipient's user id, resolved with the authoring user's
        // tenant and token, and it is then used for the task name, title and body.
        String langName = userService.getUserLangNameByUserId(userDTO.getId(),authoredUser.getTenantId(),
                authoredUser.getToken());
        toRecordMsg.setLangName(langName);
        String targetName = MessageUtils.getMessageByLanguage(task.getName(),langName);

        // An author name of "undefined", in any letter case, is shown as "Athena" in the title.
        String userName = StringUtils.equalsIgnoreCase(authoredUser.getUserName(),"undefined")?
                "Athena": authoredUser.getUserName();
        String title = String.format(messageUtils.getMessageByLangName("msg.record.backlog.performer.notice.title",
                langName),userName);
        toRecordMsg.setTitle(title);

        toRecordMsg.setType(TypeEnum.ACTIVITY.getValue());

        ActivityDefine activityDefine = activityDefineMapper.selectByBacklogId(backlog.getId());
        // The presence of an ActivityDefine row for this backlog marks a flow-engine task, and
        // that choice decides three later values: the subType, the content id and the activity
        // name.
        boolean isFlowEngine = null!=activityDefine;
        String tmActivityId = isFlowEngine?activityDefine.getTmActivityId():backlog.getActivityCode();
        toRecordMsg.setSubType(tmActivityId);
        toRecordMsg.setSubTypeCategory(SubTypeCategoryEnum.INTERNAL_REMIND.name());
        toRecordMsg.setCategory(CategoryEnum.NOTICE.name());
        toRecordMsg.setImportance(MsgImportanceEnum.IMPORTANT.getImportance());
        toRecordMsg.setState(MsgStateEnum.UNREAD.getState());
        toRecordMsg.setSendDate(LocalDateTime.now());

        toRecordMsg.setStartTime(backlog.getStartTime());
        toRecordMsg.setEndTime(backlog.getEndTime());

        JSONObject content = new JSONObject();

//      引擎的id与backlog的id不同，需要区分处理
        long backlogId = isFlowEngine?backlogPerformerBO.getBacklogId():backlog.getId();
        content.put("id",String.valueOf(backlogId));
        content.put("title",title);

        content.put("startTime",formatDate(backlog.getStartTime()));
        content.put("endTime",formatDate(backlog.getEndTime()));
        content.put("name",targetName);
        content.put("status",0);

        // A proxy token is copied into the content only when it is not blank.
        if(StringUtils.isNotBlank(backlogPerformerBO.getProxyToken())){
            content.put("proxyToken", backlogPerformerBO.getProxyToken());
        }
        String tmActivityName = isFlowEngine?activityDefine.getTmActivityName():backlog.getContent();
        String backlogName = MessageUtils.getMessageByLanguage(tmActivityName,langName);
        // The body template takes the end date as month.day (pattern MM.dd) and the localized
        // activity name, in that order.
        String msg = String.format(messageUtils.getMessageByLangName("msg.record.backlog.performer.notice.msg",
                        langName),
                TimeUtils.format(backlog.getEndTime(),"MM.dd"),
                backlogName);
        content.put("msg",msg);

        // A non-blank comment becomes a one-entry message board: the trimmed text, the current
        // time and the authoring user as the commenter.
        if(StringUtils.isNotBlank(backlogPerformerBO.getComment())){
            List<MessageBoard> messageBoards = Lists.newArrayList();
            MessageBoard messageBoard =new MessageBoard();
            messageBoard.setComment(backlogPerformerBO.getComment().trim());
            messageBoard.setDate(formatDate(LocalDateTime.now()));
            messageBoard.setCommenter(authoredUser);
            messageBoards.add(messageBoard);
            content.put("messageBoard",messageBoards);
        }

        toRecordMsg.setContent(content);

        return toRecordMsg;
    }

    private void buildMessageDO(Task task,Backlog backlog,
                                BacklogPerformerBO backlogPerformerBO,
                                AuthoredUser authoredUser) {
        logger.info("RecordBacklogPerformerNoticeMsgSubscriber.buildMessageDO " +
                        "task:{} backlog:{} ,backlogPerformer:{},authorUser:{}",
                task,backlog,backlogPerformerBO,authoredUser.getUserId());
        //针对执行人本人的消息
        UserDTO performerUser  = userService.query(backlogPerformerBO.getPerformerId(),authoredUser.getToken());
        // The performer's message is saved before the proxy lookup, so the performer is notified
        // even if the proxy lookup later fails.
        MessageDO performerMessage = packageMessageDO(task,backlog,backlogPerformerBO,performerUser,authoredUser);
        logger.info("send RecordBacklog msg to performer with message:{}", performerMessage);
        sendMessageService.saveNewMessage(authoredUser,performerMessage);

        //查询执行人是否存在代理人，跨租户时使用目标租户的虚拟token
        ProxyUserResp proxyInfo = null;
        // Objects.equals treats two null tenant ids as equal, which sends that case down the
        // same-tenant path.
        if (Objects.equals(authoredUser.getTenantId(),backlog.getTenantId())){
            proxyInfo = eocService.getProxyUser(backlogPerformerBO.getPerformerId(),authoredUser.getToken());
        } else {
            // For a backlog in another tenant, the caller's token is swapped for a virtual token
            // of the backlog's tenant, used only for the proxy lookup.
            String targetTenantVirtualToken = tenantTokenService.queryVirtualToken(backlog.getTenantId());
            proxyInfo = eocService.getProxyUser(backlogPerformerBO.getPerformerId(),targetTenantVirtualToken);
        }
        //如果对方和自己的人员获取正常，但是人员不同，视为要给代理人发送消息
        if (null != proxyInfo && null != proxyInfo.getUserId()&& !proxyInfo.getUserId().equals(performerUser.getId())) {
            // The proxy user is queried with the authoring user's token even on the cross-tenant
            // path.
            UserDTO proxyUser = userService.query(proxyInfo.getUserId(),authoredUser.getToken());
            MessageDO proxyMessage = packageMessageDO(task, backlog, backlogPerformerBO, proxyUser, authoredUser);
            logger.info("send RecordBacklog msg to proxy user with message:{}", proxyMessage);
            sendMessageService.saveNewMessage(authoredUser,proxyMessage);
        }
    }
}

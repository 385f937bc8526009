/*
 * Listens on a Guava event bus for project-card events and, when the event's operation is CLOSE,
 * emails the card's person in charge using the closing-reminder template. subscriber puts the
 * event's user into the auth context, then processEvent looks up the person in charge and their
 * language and fetches the template. buildMessageDO then assembles the message record that is
 * handed to the mail sender with that template. The auth context is cleared before and after each
 * event, and any exception is logged rather than propagated.
 */
package com.drarenor.athena.atmc.ptm.eventbus.subscriber;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.common.domain.email.ActivityEmail;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmProjectCardDTO;
import com.drarenor.athena.atmc.common.enums.TypeEnum;
import com.drarenor.athena.atmc.email.domain.EmailUtils;
import com.drarenor.athena.atmc.common.event.PtmProjectCardEvent;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmProjectCard;
import com.drarenor.athena.atmc.message.constant.CategoryEnum;
import com.drarenor.athena.atmc.message.constant.MsgImportanceEnum;
import com.drarenor.athena.atmc.message.constant.MsgStateEnum;
import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import com.drarenor.athena.atmc.notice.NoticeMessageUtil;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.Objects;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * PTM项目卡结案后，给配置的接收人发送邮件
 *
 */
@Component
public class PtmProjectEmailManageSubscriber {
    private static final Logger log = LoggerFactory.getLogger(PtmProjectEmailManageSubscriber.class);

    /**
     * Supplies the email template lookup and performs the actual send.
     */
    @Autowired
    private NoticeMessageUtil noticeMessageUtil;
    @Autowired
    private UserService userService;
    @Autowired
    private MessageUtils messageUtils;
    /**
     * Used only to read the stored card row for its closed time.
     */
    @Autowired
    private PtmProjectCardMapper ptmProjectCardMapper;

    @Subscribe
    @AllowConcurrentEvents
    public void subscriber(PtmProjectCardEvent event) {
        try{
            // The context is cleared first because the early return below happens before a user is
            // set, and the handler should not run under a leftover user.
            AppAuthContextHolder.clearContext();
            AuthoredUser authoredUser = event.getAuthoredUser();
            PtmProjectCardDTO projectCard = event.getProjectCard();
            // Events missing either the user or the card are dropped without a log entry; the
            // finally block still clears the context.
            if(Objects.isNull(authoredUser) || Objects.isNull(projectCard)){
                return;
            }
            AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
            processEvent(authoredUser, event);
        }catch (Exception ex){
            // The exception is only logged, so a failed send is not retried here.
            log.error("PTM项目卡创建/结案后发送邮件给接收人 event:{}，error:{}", event, ex);
        }finally {
            AppAuthContextHolder.clearContext();
        }
    }

    /**
     * The person-in-charge lookup runs for every operation, but only CLOSE goes on to build and
     * send mail; any other operation ends after logging.
     */
    private void processEvent(AuthoredUser authoredUser, PtmProjectCardEvent event) {
        log.info("event: {}", event);
        PtmProjectCardDTO projectCard = event.getProjectCard();
        LogDto logDto = new LogDto("PTM项目卡开始/关闭后，给配置的接收人发送邮件，项目卡Id：" + projectCard.getId(), authoredUser.getTenantId() + ";" + projectCard.getId());
        log.info(logDto.toString());
        UserDTO userDTO = userService.query(projectCard.getPersonInCharge(), authoredUser.getToken());
        // No user found for the person-in-charge id ends processing before any template lookup.
        if(null == userDTO){
            log.error("未能查询到项目卡当责者的个人信息，userId: {}", projectCard.getPersonInCharge());
            return;
        }
        if(PtmMqOperation.CLOSE.equals(event.getOperation())){
            String tenantId = authoredUser.getTenantId();
            String projectCode = projectCard.getProjectCode();
            // The language of the person in charge, not of the event's user, selects both the
            // template and the localized title text.
            String langName = userService.getUserLangNameByUserId(userDTO.getId(), tenantId, authoredUser.getToken());
            ActivityEmail activityEmail = noticeMessageUtil.getEmailTemplate(tenantId,
                    projectCode,
                    SubTypeCategoryEnum.PROJECT_CLOSED_EMAIL_REMIND.name(), langName);
            // If no template is found for this tenant, project code and language, nothing is sent.
            if(null != activityEmail){
                // buildMessageDO repeats the user lookup and returns null if that second lookup
                // finds no user; the result is passed to the send call as is.
                MessageDO messageDO = buildMessageDO(authoredUser, projectCard, SubTypeCategoryEnum.PROJECT_CLOSED_EMAIL_REMIND, langName);
                log.info("接收ptm消息_处理消息_项目卡消息_event发送_PtmProjectCardEvent_发送邮件通知_入参:activityEmail={},tenantId={},messageDO={}", JSON.toJSONString(activityEmail), authoredUser.getTenantId(),JSON.toJSONString(messageDO));
                noticeMessageUtil.sendEmailWithManageTemplate(activityEmail, authoredUser, messageDO);
                log.info("接收ptm消息_处理消息_项目卡消息_event发送_PtmProjectCardEvent_发送邮件通知_结束");
            }
        }
    }

    /**
     * Builds an unread, unimportant NOTICE message of type TASK whose subType is the project code
     * and whose subTypeCategory is the given enum name.
     */
    private MessageDO buildMessageDO(AuthoredUser authoredUser, PtmProjectCardDTO projectCard, SubTypeCategoryEnum subTypeCategoryEnum , String langName) {
        // 获取项目卡的个人信息
        UserDTO userDTO = userService.query(projectCard.getPersonInCharge(), authoredUser.getToken());
        if(null == userDTO){
            log.error("未能查询到项目卡当责者的个人信息，userId: {}", projectCard.getPersonInCharge());
            return null;
        }
        MessageDO toRecordMsg = new MessageDO();
        toRecordMsg.setUserId(userDTO.getId());
        toRecordMsg.setTenantId(authoredUser.getTenantId());
        toRecordMsg.setSource("athena");//消息来源为athena
        // The card's own name wins when non-empty; for example name "" and projectName "Alpha"
        // give "Alpha".
        String projectName = StringUtils.isNotEmpty(projectCard.getName()) ? projectCard.getName() : projectCard.getProjectName();
        String projectTargetName = MessageUtils.getMessageByLanguage(projectName, langName);
        toRecordMsg.setLangName(langName);
        toRecordMsg.setType(TypeEnum.TASK.getValue());
        toRecordMsg.setSubType(projectCard.getProjectCode());
        toRecordMsg.setSubTypeCategory(subTypeCategoryEnum.name());
        // The title is the localized type name of the reminder category, then ": ", then the
        // localized project name.
        String title = messageUtils.getMessageByLangName(EmailUtils.parseEmailTypeRemindByMsgSubCategory(subTypeCategoryEnum.name()).getTypeName(), langName)
                + ": " + projectTargetName;
        toRecordMsg.setTitle(title);
        toRecordMsg.setCategory(CategoryEnum.NOTICE.name());
        toRecordMsg.setImportance(MsgImportanceEnum.UNIMPORTANT.getImportance());
        toRecordMsg.setState(MsgStateEnum.UNREAD.getState());
        toRecordMsg.setSendDate(LocalDateTime.now());
        toRecordMsg.setStartTime(projectCard.getStartTime());
        toRecordMsg.setEndTime(projectCard.getEndTime());
        // 正文
        JSONObject content = new JSONObject();
        content.put("id", String.valueOf(projectCard.getId()));
        content.put("activityId", projectCard.getProjectCode());
        content.put("title", title);
        content.put("name", projectTargetName);
        content.put("msg", "");
        // data
        Map<String, Object> data = (Map<String, Object>) JsonUtils.jsonToObject(JsonUtils.objectToString(projectCard),
                Map.class);
        // Only the closing reminder gets a closedTime, read from the stored card row and formatted
        // "yyyy-MM-dd HH:mm:ss"; it is left out when the row or its closed time is absent.
        if(SubTypeCategoryEnum.PROJECT_CLOSED_EMAIL_REMIND.equals(subTypeCategoryEnum)){
            PtmProjectCard atmcPtmProjectCard = queryAtmcProjectCard(projectCard.getId());
            if(null != atmcPtmProjectCard && null != atmcPtmProjectCard.getClosedTime()){
                data.put("closedTime", TimeUtils.format(atmcPtmProjectCard.getClosedTime(), "yyyy-MM-dd HH:mm:ss"));
            }
        }
        // Written after the conversion so the localized name replaces any projectName value that
        // came from the card.
        data.put("projectName", projectTargetName);
        content.put("data", data);
        toRecordMsg.setContent(content);
        return toRecordMsg;
    }

    /**
     * Looks up a single row by exact id match.
     */
    private PtmProjectCard queryAtmcProjectCard(Long id) {
        return ptmProjectCardMapper.selectOne(new QueryWrapper<PtmProjectCard>().eq("id", id));
    }
}

/*
 * Listens for project card events and, when a visible card is closed, stores an unread task
 * message for the card's person in charge, written in that person's language. subscriber wraps
 * processEvent with context clearing and error logging. processEvent puts the event's user into
 * AppAuthContextHolder, looks up the person in charge, localizes the names and message text, and
 * fills a MessageDO with a title, dates and a JSON content block. It then hands the message to
 * sendMsgToPerformerAndAgent, which may save the same object twice, changing its user id between
 * the saves.
 */
package com.drarenor.athena.atmc.ptm.eventbus.subscriber;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmProjectCardDTO;
import com.drarenor.athena.atmc.common.enums.TypeEnum;
import com.drarenor.athena.atmc.common.event.PtmProjectCardEvent;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.aim.AimService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.message.constant.CategoryEnum;
import com.drarenor.athena.atmc.message.constant.MsgImportanceEnum;
import com.drarenor.athena.atmc.message.constant.MsgStateEnum;
import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PtmProjectCardClosedMessageSubscriber {
    private static final Logger log = LoggerFactory.getLogger(PtmProjectCardClosedMessageSubscriber.class);

    @Autowired
    UserService userService;

    @Autowired
    MessageUtils messageUtils;

    @Autowired
    protected AimService aimService;

    @Autowired
    protected SendMessageService sendMessageService;

    @Subscribe
    @AllowConcurrentEvents
    public void subscriber(PtmProjectCardEvent event) {
        try {
            AppAuthContextHolder.clearContext();
            processEvent(event);
        } catch (Exception ex) {
            log.warn("PTM项目卡结束发送消息给当责者 error:{}, stack:{}，event:{}", ex, ex.getStackTrace(), event);
        } finally {
            AppAuthContextHolder.clearContext();
        }
    }

    private void processEvent(PtmProjectCardEvent event) {

        PtmProjectCardDTO projectCard = event.getProjectCard();
        AuthoredUser authoredUser = event.getAuthoredUser();
        // Sets the event's user in the auth context for the rest of this call; subscriber clears
        // it again afterwards.
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
        LogDto logDto = new LogDto("PTM项目卡完成后，发送消息给当责者,项目卡id:" + projectCard.getId(), (authoredUser.getTenantId() + ";" + projectCard.getId()));
        log.info(logDto.toString());

        //未隐藏且已结束的项目卡，需处理《任务完成消息》
        if (event == null || event.getAuthoredUser() == null || event.getProjectCard() == null ||
                projectCard.getHidden() || !PtmMqOperation.CLOSE.equals(event.getOperation())) {
            // Only a card that is not hidden and whose operation is CLOSE goes on to build a
            // message.
            return;
        }

        //发送消息给当责者
        UserDTO userDTO = userService.query(projectCard.getPersonInCharge(), event.getAuthoredUser().getToken());
        // If the person in charge cannot be found, nothing is saved.
        if (userDTO == null) {
            return;
        }

        MessageDO toRecordMsg = new MessageDO();
        toRecordMsg.setUserId(userDTO.getId());
        toRecordMsg.setTenantId(authoredUser.getTenantId());
        //设置消息来源
        toRecordMsg.setSource("athena");

        // 国际化：查询当责者语言
        String langName = userService.getUserLangNameByUserId(userDTO.getId(), authoredUser.getTenantId(), authoredUser.getToken());
        // The card's own name is preferred for the title, and an empty name falls back to the
        // project name; the project name is also localized on its own for the email text below.
        String projectName =  StringUtils.isNotEmpty(projectCard.getName()) ? projectCard.getName() : projectCard.getProjectName();
        String taskTargetName = MessageUtils.getMessageByLanguage(projectName, langName);
        String projectTypeName = MessageUtils.getMessageByLanguage(projectCard.getProjectName(), langName);

        // Both dates are cut to month and day, so the title is the start, a hyphen, the end and
        // then the localized name inside 【】, with no year.
        String startTime = TimeUtils.format(projectCard.getStartTime(), "MM/dd");
        String endTime = TimeUtils.format(projectCard.getEndTime(), "MM/dd");
        // 消息标题
        String title = String.format("【%s-%s%s】", startTime, endTime, taskTargetName);
        toRecordMsg.setTitle(title);
        // 下面是消息的必须数据
        toRecordMsg.setType(TypeEnum.TASK.getValue());
        toRecordMsg.setSubType(projectCard.getProjectCode());
        toRecordMsg.setSubTypeCategory(SubTypeCategoryEnum.OTHER.name());
        toRecordMsg.setCategory(CategoryEnum.OTHER.name());
        toRecordMsg.setImportance(MsgImportanceEnum.UNIMPORTANT.getImportance());
        toRecordMsg.setState(MsgStateEnum.UNREAD.getState());
        toRecordMsg.setSendDate(LocalDateTime.now());

        toRecordMsg.setStartTime(projectCard.getStartTime());
        toRecordMsg.setEndTime(projectCard.getEndTime());
        // 设置content上下文信息
        JSONObject content = new JSONObject();
        // 1、消息编号
        content.put("id", String.valueOf(projectCard.getId()));
        // 2、关联专案
        content.put("mainTaskId", String.valueOf(0L));
        // Ids in the content are strings, with mainTaskId fixed to "0" and routeId put as null.
        content.put("routeId", null);
        // 3、引擎类型
        content.put("engineType", projectCard.getEngine());

        content.put("title", title);
        // Unlike the title, the content dates keep the full date and time through formatDate.
        content.put("startTime", formatDate(projectCard.getStartTime()));
        content.put("endTime", formatDate(projectCard.getEndTime()));
        content.put("name", taskTargetName);

        // 多语言处理
        String msg = messageUtils.getMessageByLangName("msg.record.task.closed", langName);
        // The email template is filled by position with the project type name, the card name, and
        // the start and end as MM/dd, so each language's text must take its placeholders in that
        // order.
        String emailMsg = String.format(messageUtils.getMessageByLangName("msg.record.task.closed.email", langName), projectTypeName, taskTargetName, startTime, endTime);
        content.put("msg", msg);
        content.put("emailMsg", emailMsg);
        content.put("status", 0);
        toRecordMsg.setContent(content);
        log.info("接收ptm消息_处理消息_项目卡消息_event发送_PtmProjectCardEvent_发送消息给当责者_入参:authoredUser={},userDTO={},performerId={},newMsg={}", JSON.toJSONString(authoredUser), JSON.toJSONString(userDTO), projectCard.getPersonInCharge(), JSON.toJSONString(toRecordMsg));
        // The person in charge is passed both as the looked-up user and as the raw id, so
        // sendMsgToPerformerAndAgent can compare them.
        this.sendMsgToPerformerAndAgent(authoredUser, userDTO, projectCard.getPersonInCharge(), toRecordMsg);
        log.info("接收ptm消息_处理消息_项目卡消息_event发送_PtmProjectCardEvent_发送消息给当责者_结束");
    }

    /**
     * Saves newMsg for the looked-up user. If performerId differs from that user's id, it then
     * overwrites the user id and tenant on the same object and saves it again. The first save has
     * to come before that change, because both saves share one MessageDO. A null performerId also
     * counts as different from a non-null id.
     */
    private void sendMsgToPerformerAndAgent(AuthoredUser authoredUser, UserDTO userDTO, String performerId, MessageDO newMsg) {
        log.info("saveNewMessage1: {}", newMsg);
        sendMessageService.saveNewMessage(authoredUser, newMsg);
        //执行者和当责者不是同一个人时。
        if (!StringUtils.equals(performerId, userDTO.getId())) {
            log.info("saveNewMessage2: {}", newMsg);
            newMsg.setUserId(performerId);
            newMsg.setTenantId(authoredUser.getTenantId());
            sendMessageService.saveNewMessage(authoredUser, newMsg);
        }
    }

    /**
     * 日期格式化yyyy-MM-dd HH:mm:ss
     */
    private String formatDate(LocalDateTime dateTime) {
        return TimeUtils.format(dateTime, "yyyy-MM-dd HH:mm:ss");
    }
}

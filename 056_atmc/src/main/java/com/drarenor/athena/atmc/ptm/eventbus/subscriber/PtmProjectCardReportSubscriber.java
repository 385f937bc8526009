/*
 * When a card with projects is closed, this sends the card's person in charge an app message that
 * compares the share of projects closed before their due date with a 90% target. subscriber clears
 * the auth context around processEvent and logs failures. processEvent puts the event's user into
 * the context, looks up the person in charge and their language, and computes the rate. It then
 * picks a success or failure text and builds an AppMessageDTO with one receiver, which goes out
 * through SendMessageService.sendMsgRemindToClient.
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
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmProjectDTO;
import com.drarenor.athena.atmc.common.event.PtmProjectCardEvent;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageReceiverDTO;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import com.drarenor.athena.atmc.proxy.emc.SendAppMessageService;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PtmProjectCardReportSubscriber {
    private static final Logger log = LoggerFactory.getLogger(PtmProjectCardReportSubscriber.class);

    @Autowired
    private SendAppMessageService sendAppMessageService;

    @Autowired
    UserService userService;

    @Autowired
    MessageUtils messageUtils;

    @Autowired
    private SendMessageService sendMessageService;

    @Subscribe
    @AllowConcurrentEvents
    public void subscriber(PtmProjectCardEvent event) {
        try {
            AppAuthContextHolder.clearContext();
            processEvent(event);
        } catch (Exception ex) {
            log.warn("PTM项目卡结束发送如期统计率 error:{}, stack:{}，event:{}", ex, ex.getStackTrace(), event);
        } finally {
            AppAuthContextHolder.clearContext();
        }
    }


    private void processEvent(PtmProjectCardEvent event) {
        //项目卡结束时，发送如期完成率报告给当责者
        if (event == null || event.getAuthoredUser() == null || event.getProjectCard() == null ||
                CollectionUtils.isEmpty(event.getProject()) || !PtmMqOperation.CLOSE.equals(event.getOperation())) {
            // Only CLOSE events with a user, a card and at least one project go on; the non-empty
            // project list keeps the rate division below from dividing by zero.
            return;
        }

        AuthoredUser authoredUser = event.getAuthoredUser();
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
        PtmProjectCardDTO projectCard = event.getProjectCard();

        LogDto logDto = new LogDto("PTM项目卡完成后，发送如期完成率报告,项目卡id:" + projectCard.getId(), (event.getAuthoredUser().getTenantId() + ";" + projectCard.getId()));
        log.info(logDto.toString());
        List<PtmProjectDTO> projectList = event.getProject();
        UserDTO userDTO = userService.query(projectCard.getPersonInCharge(), event.getAuthoredUser().getToken());
        // No report is sent when the person in charge is not found.
        if (userDTO == null) {
            return;
        }

        //根据当责者id，查询当责者语言
        String langName = userService.getUserLangNameByUserId(userDTO.getId(), authoredUser.getTenantId(), authoredUser.getToken());

        // Counts projects whose due date is strictly later than their closed time, then divides by
        // the total. For example, 9 such projects out of 10 give 0.9, and a project closed exactly
        // at its due date is not counted.
        long notFinishOnTimeCount = projectList.stream().filter(taskItem -> taskItem.getDueDate().isAfter(taskItem.getClosedTime())).count();
        double current = (double) notFinishOnTimeCount / projectList.size();
        double target = 0.9;

        // The percent format rounds to whole percents by default, so a rate of 0.875 is printed as
        // 88%.
        NumberFormat nf = NumberFormat.getPercentInstance();
        String msg = "";
        int hasException = 0;
        //多语言处理
        String targetName = MessageUtils.getMessageByLanguage(projectCard.getTargetName(), langName);
        // The title shows the start with its year and the end as month and day only, followed by
        // the localized target name.
        String title = String.format("%s~%s%s", TimeUtils.format(projectCard.getStartTime(), "yyyy/MM/dd"), TimeUtils.format(projectCard.getEndTime(), "MM/dd"), targetName);
        // The comparison is strict, so a rate of exactly 0.9 takes the failure branch and sets
        // hasException to 1, which later becomes the content status.
        if (current > target) {
            // Both templates are filled with the target name, the achieved percentage and the
            // target percentage, in that order.
            msg = String.format(messageUtils.getMessageByLangName("task.report.success", langName), targetName, nf.format(current), nf.format(target));
        } else {
            hasException = 1;
            msg = String.format(messageUtils.getMessageByLangName("task.report.fail1", langName), targetName, nf.format(current), nf.format(target));
        }

        //组装消息
        AppMessageDTO appMessageDTO = new AppMessageDTO();
        appMessageDTO.setSource("athena");
        appMessageDTO.setTitle(title);
        appMessageDTO.setType("task");
        appMessageDTO.setSubType(projectCard.getProjectCode());
        appMessageDTO.setAuthoredUser(event.getAuthoredUser());
        appMessageDTO.setTask(null);
        appMessageDTO.setTargetUser(userDTO);
        appMessageDTO.setPush(true);
        appMessageDTO.setCategoryKey("MessageCenter");
        appMessageDTO.setCreatorName("Athena");
        // 设置离线的消息详情关键key
        appMessageDTO.setDetailUrl("offline://detail/" + projectCard.getId());

        appMessageDTO.setMsg(msg);
        // content属性字段
        Map map = new HashMap();
        map.put("id", projectCard.getId().toString());
        map.put("title", title);
        // Start and end go into the content as LocalDateTime values, not as formatted strings.
        map.put("startTime", projectCard.getStartTime());
        map.put("endTime", projectCard.getEndTime());
        // The displayed name is the target name followed by the localized completed-status text.
        map.put("name", targetName + messageUtils.getMessageByLangName("task.status.completed", langName));
        map.put("status", hasException);
        map.put("msg", msg);
        appMessageDTO.setContent(map);

        //设置接收人
        AppMessageReceiverDTO appMessageReceiverDTO = new AppMessageReceiverDTO();
        // The single receiver takes its tenant ids from the event's user and its user ids from the
        // looked-up person in charge.
        appMessageReceiverDTO.setTenantSid(authoredUser.getTenantSid());
        appMessageReceiverDTO.setTenantId(authoredUser.getTenantId());
        appMessageReceiverDTO.setUserSid(userDTO.getSid());
        appMessageReceiverDTO.setUserId(userDTO.getId());
        List<AppMessageReceiverDTO> receiverList = new ArrayList<>();
        receiverList.add(appMessageReceiverDTO);
        appMessageDTO.setReceivers(receiverList);
        log.info("接收ptm消息_处理消息_项目卡消息_event发送_PtmProjectCardEvent_发送如期完成率报告_入参:appMessageDTO={}", JSON.toJSONString(appMessageDTO));
        this.sendMessageService.sendMsgRemindToClient(authoredUser.getToken(), authoredUser.getTenantId(), userDTO.getId(), appMessageDTO);
        log.info("接收ptm消息_处理消息_项目卡消息_event发送_PtmProjectCardEvent_发送如期完成率报告_结束");
    }

}

/*
 * Handles PTM backlog events by sending a line message through SendMessageXhService when a backlog
 * is added and its BPM data defines one. The subscriber logs and swallows every exception from
 * processEvent. processEvent keeps only ADD events that carry a user and a backlog, sets the auth
 * context, and fetches the BPM data for the backlog's activity and task from PtmService. It reads
 * the lineMessage entry, replaces the task URL placeholder with a link to the backlog, picks the
 * recipient and sends. Most missing pieces end processing with a log line and no message.
 */
package com.drarenor.athena.atmc.enentbus.subscriber;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.enentbus.PtmBacklogEvent;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.xiaohui.SendMessageXhService;
import com.drarenor.athena.atmc.http.restful.xiaohui.model.MessageDTO;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description 接收ptm事件，并且发送消息给小慧
 **/
@Component
public class SendXiaohuiMsgSubscriber {

    private static final Logger log = LoggerFactory.getLogger(SendXiaohuiMsgSubscriber.class);

    @Autowired
    private EnvProperties envProperties;
    @Autowired
    private SendMessageXhService sendMessageXhService;
    @Autowired
    private PtmService ptmService;

    /**
     * This path segment goes between the web URI and the backlog id when the task link is built.
     */
    private static final String TASK_SHARED_URL = "task/detail/";
    private static final String LINE_MESSAGE = "lineMessage";
    /**
     * The literal text searched for in the message context and replaced by the task link.
     */
    private static final String TASK_URL_PLACEHOLDER = "${task_url}";

    /**
     * ptm事件
     * @param event
     */
    @Subscribe
    @AllowConcurrentEvents
    public void subscriber(PtmBacklogEvent event) {
        try {
            this.processEvent(event);
        } catch (Exception ex) {
            log.warn(ex.getMessage(), ex);
        }
    }

    private void processEvent(PtmBacklogEvent event) {

        log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmBacklogEvent_发送line消息_入参:event={}", JSON.toJSONString(event));
        log.info("[SendXiaohuiMsgSubscriber] event: {}", event);
        // Only ADD operations get past this check; other operations, and events lacking a user or
        // backlog, are ignored.
        if (event == null || event.getAuthoredUser() == null || event.getBacklog() == null || !PtmMqOperation.ADD.equals(event.getOperation())) {
            return;
        }
        AuthoredUser authoredUser = event.getAuthoredUser();
        // 	设置authUser()
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
        PtmBacklogMessageDTO.Backlog backlog = event.getBacklog();
        // The LogDto carries a readable message and a key in the form "tenantId;backlogId".
        LogDto logDto = new LogDto("开始处理PTM新增待办消息-小慧，待办Id："+backlog.getBacklogId(),authoredUser.getTenantId() + ";" + backlog.getBacklogId());
        log.info(logDto.toString());
        // Both the activity id and the task id are needed for the BPM data lookup below.
        if(backlog.getActivityId() == null || backlog.getTaskId() == null){
            log.warn("[SendXiaohuiMsgSubscriber] activityId is null");
            return;
        }
        // 获取PTM的BPM-Data-API中的line消息内容
        Map<String,Object> bpmData = ptmService.getBpmDataByActivityIdAndTaskId(backlog.getActivityId(), backlog.getTaskId());
        log.info("[SendXiaohuiMsgSubscriber] bpmData is :{}", bpmData.toString());
        Object lineMsg = bpmData.get(LINE_MESSAGE);
        if(lineMsg == null){
            log.info("[SendXiaohuiMsgSubscriber] is not line type");
            return;
        }
        // The lineMessage value, whatever its type, is rendered to JSON and read back as a Map, so
        // it has to serialize to a JSON object with a context field.
        String json = JsonUtils.objectToString(lineMsg);
        if (StringUtils.isEmpty(json)) {
            log.info("[SendXiaohuiMsgSubscriber] is not line type");
            return;
        }
        Map<String,Object> msgMap = JsonUtils.jsonToObject(json, Map.class);
        String context = msgMap.get("context").toString();
        if (StringUtils.isEmpty(context)) {
            log.info("[SendXiaohuiMsgSubscriber] lineMessage-context is empty");
        }
        // 待办url
        String taskUrl = String.format("%s" + TASK_SHARED_URL + "%s", envProperties.getWebUri(), backlog.getBacklogId().toString());
        taskUrl += "?targetTenantId=" + backlog.getTenantId();
        // String.replace swaps every occurrence of the placeholder, not just the first one.
        if(context.contains(TASK_URL_PLACEHOLDER)){
            // 替换task_url
            context = context.replace(TASK_URL_PLACEHOLDER,taskUrl);
        }

        // 目标执行用户
        String targetUserId = msgMap.get("targetUserId") == null ? null : msgMap.get("targetUserId").toString();
        String performId = StringUtils.isEmpty(targetUserId) ? backlog.getPerformerId() : targetUserId;
        if (StringUtils.isEmpty(performId)) {
            log.info("[SendXiaohuiMsgSubscriber] lineMessage-targetUserId is empty");
            return;
        }

        // 发消息给line
        log.info("[SendXiaohuiMsgSubscriber] send msg to line start...");
        // The outgoing message carries only the context text and the chosen recipient id.
        MessageDTO messageDTO = MessageDTO.builder().context(context).targetUserId(performId).build();
        LogDto logDtoSend = new LogDto("PTM新增待办消息-调用小慧发送line消息，待办Id："+backlog.getBacklogId(),authoredUser.getTenantId() + ";" + backlog.getBacklogId());
        log.info(logDtoSend.toString());
        sendMessageXhService.send(messageDTO);
        log.info("[SendXiaohuiMsgSubscriber] send msg to line end...");
        log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmBacklogEvent_发送line消息_结束");

    }

}

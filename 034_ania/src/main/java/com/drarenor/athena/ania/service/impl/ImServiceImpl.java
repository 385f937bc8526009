/*
 * Takes an incoming single-chat message, stamps the current user's id into its ext JSON, and wraps
 * it in an ImMessageLog that drives the rest of the flow. Messages addressed to the customer
 * account may go to the GPT dialogue, the mount-inquiry conversation, or both, depending on
 * assistant subtype and message type. Only after that routing succeeds is the message recorded in
 * Mongo as context and then passed to the search store, so a failure in routing skips both writes.
 * handlerAtzMessage forwards only person-to-assistant messages (sender id set, recipient id blank)
 * to the message service and logs the other three cases.
 */
package com.drarenor.athena.ania.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.dto.AtzMessageDto;
import com.drarenor.athena.ania.dto.FromDto;
import com.drarenor.athena.ania.dto.ImConversationMsgDto;
import com.drarenor.athena.ania.dto.ToDto;
import com.drarenor.athena.ania.entity.ImMessageLog;
import com.drarenor.athena.ania.knowledge.server.dto.SendMqYunxinMsg;
import com.drarenor.athena.ania.mapper.mongo.MessageMongoMapper;
import com.drarenor.athena.ania.service.IGptService;
import com.drarenor.athena.ania.service.ImService;
import com.drarenor.athena.ania.service.MessageSeachService;
import com.drarenor.athena.ania.service.MessageService;
import com.drarenor.athena.ania.service.NewConversationService;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;

import java.io.IOException;
import java.util.Objects;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class ImServiceImpl implements ImService {

    @Autowired
    private IGptService iGptService;

    @Autowired
    private MessageMongoMapper messageMongoMapper;

    @Autowired
    private MessageService messageService;

    @Resource
    private MessageSeachService messageSeachService;

    @Autowired
    private NewConversationService newConversationService;

    @Resource
    private RabbitTemplate rabbitTemplate;

    @Value("${yunxin.businessLogQueueName}")
    private String businessLogQueueName;
    @Value("${yunxin.troubleshootMqOpen}")
    private boolean troubleshootMqOpen;

    @Override
    public void singleChatReceive(ImConversationMsgDto message) throws IOException {
        // 将当前用户ID写入扩展信息
        JSONObject tenantKeyExt = JSONObject.parseObject(message.getExt())
                .fluentPut("userId", AppAuthContextHolder.getContext().getAuthoredUser().getUserId());
        // The ext with userId is written back onto the message before the ImMessageLog is built
        // from it, so the log is created from the ext that already carries the user id.
        String extJsonString = JSONObject.toJSONString(tenantKeyExt);
        message.setExt(extJsonString);

        ImMessageLog imMessageLog = new ImMessageLog(message);
        // Exceptions thrown anywhere in this block, including a null customer account id, are
        // caught below and end the method.
        try {
            // 处理消息
            JSONObject msgExt = Objects.isNull(imMessageLog.getMsgExt()) ? new JSONObject() : imMessageLog.getMsgExt();

            // 1、正常来信判断
            if (message.getCustomerAccId().equals(message.getTo())
                    && !Objects.equals(Integer.valueOf(2),message.getAssistantSubType())
                    && !Objects.equals("301",msgExt.getString("messageType"))) {
                // 调用GPT对话
                iGptService.dialogueToGpt(imMessageLog);
            }

            // 2、挂载询问来信
            // 判断是否是挂载询问类型的助理
            if (message.getCustomerAccId().equals(message.getTo())
                    && Objects.equals(Integer.valueOf(3), message.getAssistantSubType())
                    && BooleanUtils.isFalse(imMessageLog.getAssistant().getSourceCustom())
                    && !Objects.equals("301",msgExt.getString("messageType"))) {
                // extAction catches its own exceptions, so a failed mount inquiry does not stop
                // the storage steps below.
                extAction(imMessageLog);
            }

        } catch (Exception e) {
            // Returning here means a failed GPT dialogue leaves the message out of both the Mongo
            // context and the search store.
            log.error("处理消息失败：", e);
            return;
        }
        //记录消息内容，作为上下文
        messageMongoMapper.message(imMessageLog);

        // 消息入库
        messageSeachService.enterSearch(imMessageLog);
    }

    /**
     * 挂载询问
     */
    private void extAction(ImMessageLog imMessageLog){
        try {
            // Carries the log's sender, recipient, ext and assistant code into the
            // new-conversation request.
            SendMqYunxinMsg message = new SendMqYunxinMsg();
            message.setFrom(imMessageLog.getFromAccount());
            message.setTo(imMessageLog.getToAccount());
            message.setMsgExt(imMessageLog.getMsgExt());
            message.setAssistantCode(imMessageLog.getAssistant().getAssistantCode());
            newConversationService.newConversationMg(message);
        }catch (Exception e){
            log.error("MqReceiver.extAction is error message:{}",JSON.toJSONString(imMessageLog),e);
        }
    }

    @Override
    public void handlerAtzMessage(AtzMessageDto atzMessageDto, String token, String routerKey) {
        // A null from or to here throws before any routing. Only the branch with a non-blank
        // sender id and a blank recipient id passes the token and routerKey on.
        FromDto from = atzMessageDto.getFrom();
        ToDto to = atzMessageDto.getTo();
        String fromUserId = from.getUserId();
            // 人发给助理和人发给人 都到这里
        if (StringUtils.isNotBlank(fromUserId)) {
            String toUserId = to.getUserId();
            if (StringUtils.isBlank(toUserId)) {
                messageService.sendMessageForAtz(atzMessageDto, token, routerKey);
            } else {
                // 人发给人
                log.info("人发给人");
            }
        } else {
            // 助理发给助理
            String toUserId = to.getUserId();
            if (StringUtils.isBlank(toUserId)) {
                log.info("助理发给助理");
            } else {
                //助理发给人
                log.info("助理发给人");
            }
        }
    }
}

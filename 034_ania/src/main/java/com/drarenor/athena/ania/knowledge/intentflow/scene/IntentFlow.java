/*
 * Handles the intent-understanding step of an SSE flow. Nothing happens at start. At the end it
 * takes the event message built by SseFlow and parses its text as a JSON object. It then sets the
 * status to fail or success from the action scene and the identified scenes, and writes error
 * text, the scene, or the logged recognition request and result back into the message.
 */
package com.drarenor.athena.ania.knowledge.intentflow.scene;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.ChatGptPromptEnum;
import com.drarenor.athena.ania.common.enums.SseFlowToolTypeEnum;
import com.drarenor.athena.ania.knowledge.intentflow.SseFlow;
import com.drarenor.athena.ania.knowledge.intentflow.dto.IntentFlowEventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.AssistantScene;
import com.drarenor.athena.ania.mongo.domain.ChatGptRequestLog;
import com.drarenor.athena.ania.mongo.repository.ChatGptRequestLogMgDao;

import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 意图识别调用
 */
@Component
public class IntentFlow extends SseFlow {

    /**
     * Looks up the intent-recognition request logged for the current trace, so its arguments and
     * result can be attached to the outgoing message.
     */
    @Autowired
    private ChatGptRequestLogMgDao chatGptRequestLogMgDao;
    @Override
    public SseFlowToolTypeEnum getFlowType() {
        return SseFlowToolTypeEnum.INTENT_UNDERSTANDING;
    }

    /**
     * Left empty because the intent step needs no setup; all of its work happens in specificEnd.
     */
    @Override
    public void specificStart(SseEventParams sseEventParams) {

    }

    @Override
    public void specificEnd(SseEventParams sseEventParams) {
        // findFunc sets the status and message on the object returned here and does not build a
        // new message.
        IntentFlowEventData.IntentEventMessage intentEventMessage = this.getIntentEventMessage(sseEventParams);
        this.findFunc(sseEventParams, intentEventMessage);
    }

    /**
     * The outcome is decided in this order. A missing action scene or scene type fails with "scene
     * empty or session ended". Type 88 with no identified scenes fails and attaches the scene.
     * Every other case succeeds.
     */
    private void findFunc(SseEventParams sseEventParams, IntentFlowEventData.IntentEventMessage intentEventMessage) {
        // Used only as a query template: the trace id plus the INTENT_RECOGNITION prompt name
        // select the logged request.
        ChatGptRequestLog chatGptRequest = new ChatGptRequestLog();
        chatGptRequest.setTraceId(sseEventParams.getTraceId());
        chatGptRequest.setPromptName(ChatGptPromptEnum.INTENT_RECOGNITION.name());
        List<AssistantScene> identifyScenes = sseEventParams.getIdentifyAllScenes();
        String message = intentEventMessage.getMessage();
        // The message text must be a JSON object, because every branch below adds fields to this
        // parsed object and writes it back.
        JSONObject messageJson = JSONObject.parseObject(message);
        if(Objects.isNull(sseEventParams.getActionScene()) || Objects.isNull(sseEventParams.getActionScene().getType())){
            intentEventMessage.setStatus("fail");
            messageJson.fluentPut("errorMsg","意图场景为空或会话终止");
            intentEventMessage.setMessage(messageJson.toString());
        }else{
            if(sseEventParams.getActionScene().getType()==88 && CollUtil.isEmpty(identifyScenes)){
                intentEventMessage.setStatus("fail");
                messageJson.fluentPut("errorMsg","没有匹配到具体意图");
                messageJson.fluentPut("response", JSONUtil.parse(sseEventParams.getActionScene()));
                intentEventMessage.setMessage(messageJson.toString());
            }else {
                intentEventMessage.setStatus("success");
                // With identified scenes, only the first matching log entry is used. If none is
                // found, the status is still success and the message keeps its original text.
                if (CollUtil.isNotEmpty(identifyScenes)) {
                    List<ChatGptRequestLog> chatGptRequestLogs = chatGptRequestLogMgDao.findList(chatGptRequest);
                    if (CollUtil.isNotEmpty(chatGptRequestLogs)) {
                        ChatGptRequestLog chatGptRequestLog = chatGptRequestLogs.get(0);
                        messageJson.fluentPut("arguments", chatGptRequestLog.getRequestParam());
                        messageJson.fluentPut("response", chatGptRequestLog.getResult());
                        intentEventMessage.setMessage(messageJson.toString());
                    }
                } else {
                    // With no identified scenes and a type other than 88, the action scene itself
                    // is returned as the response.
                    messageJson.fluentPut("response", JSONUtil.parse(sseEventParams.getActionScene()));
                    intentEventMessage.setMessage(messageJson.toString());
                }
            }
        }
    }

}

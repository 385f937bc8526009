/*
 * Handles the topic-based dialogue mode by sending a chat turn to the fusion assistant's streaming
 * chat endpoint. The intent step first emits a chat-in-progress event. It then builds a JSON body
 * from the question message and chat info, and opens a server-sent event stream whose replies go
 * to a TopicEventSourceListener. Any exception in these steps is logged, and the session is ended
 * through errorStop with a localized apology.
 */
package com.drarenor.athena.ania.agent.server.chat;

import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson2.JSON;
import com.drarenor.athena.ania.agent.client.sse.TopicEventSourceListener;
import com.drarenor.athena.ania.agent.server.AgentDialogueStrategy;
import com.drarenor.athena.ania.common.DialogueModeEnum;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantVo;
import com.drarenor.athena.ania.knowledge.client.sse.EventStreamClient;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.util.LanguageUtils;

import lombok.extern.slf4j.Slf4j;

import okhttp3.sse.EventSourceListener;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 任务式会话
 * </p>
 */
@Slf4j
@Component
public class TopicConversationService extends AgentDialogueStrategy {

    @Override
    public String getAgentDialogueMode() {
        return DialogueModeEnum.topicBasedDialogueMode.getModel();
    }

    @Override
    protected void intentRequestAction(SseEventParams sseEventParam) {
        try {
            //发送会话进行中事件
            EventData eventData = new EventData(SseEventlEnum.CHAT_IN_PROGRESS.getEvent(),null);
            // The in-progress event is sent before the remote call, so the client receives it even
            // if building the request or opening the stream fails afterwards.
            sendEventData(sseEventParam, eventData);
            FusionAssistantVo fusionAssistant = sseEventParam.getFusionAssistant();
            // The URL is the assistant's configured base URL with /assistant/chat appended. The
            // user token and the processed language are passed to the stream client separately.
            String url = fusionAssistant.getBaseURL() + "/assistant/chat";
            String token = sseEventParam.getUser().getToken();
            String language = LanguageUtils.processLanguage();
            //获取问题信息
            JSONObject requestBody = new JSONObject();
            requestBody.put("assistantId", sseEventParam.getQuestionMessage().getAgentId());
            requestBody.put("conversationId", sseEventParam.getQuestionMessage().getConversationId());
            // Content may be a JSON object whose text field holds the prompt, or plain text. For
            // example, {"text":"hi"} yields hi, hello stays hello, and blank or null content
            // leaves the empty string.
            String contentText = "";
            String contentStr = sseEventParam.getAgentChatInfo().getMessage().getContent();
            if(StringUtils.isNotBlank(contentStr)) {
                if(JSON.isValidObject(contentStr)) {
                    contentText = JSON.parseObject(contentStr).getString("text");
                }else {
                    contentText = contentStr;
                }
            }
            // Attachments come from the chat info message, while ext data, message id and section
            // id come from the question message.
            JSONObject message = new JSONObject()
                    .fluentPut("content",contentText)
                    .fluentPut("attachments",sseEventParam.getAgentChatInfo().getMessage().getAttachment())
                    .fluentPut("extData",sseEventParam.getQuestionMessage().getExt())
                    .fluentPut("messageId",sseEventParam.getQuestionMessage().getMessageId())
                    .fluentPut("sectionId",sseEventParam.getQuestionMessage().getSectionId());
            requestBody.put("message",message);
            log.info("TopicConversationService.intentRequestAction.param:{}",JSON.toJSONString(requestBody));
            EventSourceListener sseListener = new TopicEventSourceListener(sseEventParam,sseEventDataService);
            // The second argument is passed as null. Responses are handled by the listener, which
            // was built from the same params and the event data service.
            EventStreamClient.executeSSE(url,null,token,sseListener,requestBody, language);
        } catch (Exception e) {
            log.info("DesignerSceneService.intentRequestAction error SseEventParams:{}", JSONUtil.toJsonStr(sseEventParam), e);
            // Picks the simplified-Chinese message when LocalsEnum.isCn accepts the request
            // language, otherwise the traditional-Chinese one; both say the assistant request
            // failed.
            String errorMsg = LocalsEnum.isCn(sseEventParam.getLanguage()) ? "抱歉，您请求访问的智能助理请求失败，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。" : "抱歉，您請求訪問的智能助理請求失敗，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
            errorStop(sseEventParam, errorMsg);
        }
    }

}

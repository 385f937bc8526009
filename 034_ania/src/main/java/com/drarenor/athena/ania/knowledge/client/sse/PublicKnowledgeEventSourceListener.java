/*
 * Relays answer chunks from an upstream knowledge-base event stream to the client's
 * server-sent-event emitter, and supplies localized fallback error text. Each event is parsed as
 * JSON and its message is turned into a delta event. That event is logged through the data
 * service, sent to the emitter looked up by the request id, and then recorded as the answer in the
 * shared event context. A missing emitter or a failed send cancels the upstream stream and removes
 * its registration from the knowledge context.
 */
package com.drarenor.athena.ania.knowledge.client.sse;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.configuration.KnowledgeAccountConfig;
import com.drarenor.athena.ania.knowledge.context.KnowledgeContext;
import com.drarenor.athena.ania.knowledge.context.SseEventContext;
import com.drarenor.athena.ania.knowledge.intentflow.SseFlow;
import com.drarenor.athena.ania.knowledge.server.SseEventDataService;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.AssistantScene;
import com.drarenor.athena.ania.util.SseEmitterUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.sse.EventSource;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

public class PublicKnowledgeEventSourceListener extends CommonEventSourceListener {

    private static final Logger log = LoggerFactory.getLogger(PublicKnowledgeEventSourceListener.class);
    /**
     * Decides whether file-type chunks are forwarded, via its attachment switch and its list of
     * assistant codes.
     */
    private KnowledgeAccountConfig knowledgeAccountConfig;

    public PublicKnowledgeEventSourceListener( KnowledgeAccountConfig knowledgeAccountConfig, SseEventParams sseEventParams, SseEventDataService sseEventDataService, Map<Integer, SseFlow> flowMap) {
        this.knowledgeAccountConfig = knowledgeAccountConfig;
        this.sseEventParams = sseEventParams;
        this.sseEventDataService = sseEventDataService;
        // Starts false, and the first call to onEvent sets it to true.
        this.buildEvent = false;
        this.flowMap = flowMap;
    }


    @Override
    public void onEvent(EventSource eventSource, String id, String type, String data) {
        // Set before the empty-data check, so even an event with no data marks that the upstream
        // stream has produced output.
        buildEvent = true;
        log.info("SceneEventSourceListener.onEvent id:{},type:{},data:{}", id, type, data);
        if (StringUtils.isNotEmpty(data)) {
            String sseEmitterId = sseEventParams.getId();
            EventData eventData = new EventData(SseEventlEnum.MESSAGE_DELTA.getEvent());
            // A missing "message" key yields "", so such an event is dropped in either branch
            // below.
            JSONObject knowledgeBaseAnswer = JSONObject.parseObject(data);
            String message = MapUtils.getString(knowledgeBaseAnswer, "message", "");
            EventData.EventMessage eventMessage;
            if (SseEventlEnum.EventDataMessageEnum.FILE.getMessageType().equals(type)) {
                // File messages skip the backtick stripping and keep their text as received.
                if (StringUtils.isEmpty(message)) return;
                eventMessage = new EventData.EventMessage(SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(), SseEventlEnum.EventDataMessageEnum.FILE.getMessageType(), message);
            } else {
                //注意下，这个回答，需要把 ``这个东西给替换掉
                message = message.replace("`", "");
                // Checked after stripping: "`a`" becomes "a" and is sent, while "```" becomes
                // empty and the chunk is dropped.
                if (StringUtils.isEmpty(message)) return;
                eventMessage = new EventData.EventMessage(SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(), SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(), message);
            }
            eventData.setData(eventMessage);
            // Logged before the emitter lookup, so the chunk is persisted even when the client
            // emitter is already gone.
            sseEventDataService.saveEventDataLog(sseEventParams, eventData);
            SseEmitter sseEmitter = KnowledgeContext.getSseEmitter(sseEmitterId);
            // With no emitter there is nowhere to deliver further chunks, so the upstream stream
            // is cancelled and its registration removed to stop more events arriving.
            if (sseEmitter == null){
                eventSource.cancel();
                KnowledgeContext.removeKnowledgeEventSource(sseEmitterId);
                return;
            }
            try {
                if (SseEventlEnum.EventDataMessageEnum.FILE.getMessageType().equals(type)) {
                    // A file chunk reaches the client only when the switch is on and the
                    // assistant's code is listed. Otherwise it is not sent but is still stored as
                    // the answer below.
                    if (knowledgeAccountConfig.isReferencedAttachmentSwitch() && knowledgeAccountConfig.getReferencedAttachmentAssistants().contains(sseEventParams.getAssistant().getAssistantCode())) {
                        SseEmitterUtils.send(sseEmitter, eventData);
                    }
                } else {
                    SseEmitterUtils.send(sseEmitter, eventData);
                }
                //把应答内容存起来
                SseEventContext.setAnswer(sseEmitterId,eventData);
            } catch (IOException e) {
                log.error("PublicKnowledgeEventSourceListener.onEvent is error id:{},type:{},data:{}", id, type, data, e);
                // Deregisters and cancels before completing the chat, so no further events are
                // relayed to an emitter that failed.
                KnowledgeContext.removeKnowledgeEventSource(sseEmitterId);
                //消息发送失败，需要把长链接关闭
                eventSource.cancel();
                //消息发送失败
                chatComplete(sseEmitter);
                sendAnswerDone(sseEmitter,false);
            }
        }
    }

    /**
     * 默认的应答消息
     */
    @Override
    protected String defaultErrorMsg(Integer type) {
        // Type 2 gives the "no response" text, type 1 the "parse error" text, and any other value
        // the generic "request failed" text. LocalsEnum.isCn picks simplified characters, and
        // traditional characters otherwise.
        String language = sseEventParams.getLanguage();
        List<AssistantScene> actionScenes = sseEventParams.getActionScene().getActionScenes();
        // Only the first action scene names the knowledge base, so the list must not be empty.
        String sceneName = actionScenes.get(0).getSceneName(language);
        // Objects.equals tolerates a null type, which then falls through to the generic message.
        if (Objects.equals(2 , type)) {
            return LocalsEnum.isCn(language) ? "抱歉，您请求访问的" + sceneName + "知识库暂无响应，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。"
                    : "抱歉，您請求訪問的" + sceneName + "知識庫暫無響應，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
        }
        if (Objects.equals(1 , type)) {
            return LocalsEnum.isCn(language) ? "抱歉，您请求访问的" + sceneName + "知识库返回数据解析异常，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。"
                    : "抱歉，您請求訪問的" + sceneName + "知識庫返回數據解析异常，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
        }
        return LocalsEnum.isCn(language) ? "抱歉，您请求访问的" + sceneName + "知识库请求失败，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。"
                : "抱歉，您請求訪問的" + sceneName + "知識庫請求失敗，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
    }

}

/*
 * Forwards answer text from a private knowledge-base stream to the client's emitter as
 * MESSAGE_DELTA events. Each forwarded event is saved through SseEventDataService and recorded in
 * SseEventContext under the params' id. The listener extends CommonEventSourceListener, sets that
 * class's fields in its constructor and calls its chatComplete and sendAnswerDone helpers. Through
 * defaultErrorMsg it supplies error texts that name the first assistant scene.
 */
package com.drarenor.athena.ania.knowledge.client.sse;

import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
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

import lombok.extern.slf4j.Slf4j;
import okhttp3.sse.EventSource;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Slf4j
public class PrivateKnowledgeEventSourceListener extends CommonEventSourceListener {


    /**
     * buildEvent starts false and is set true by the first onEvent call; flowMap is stored as
     * given.
     */
    public PrivateKnowledgeEventSourceListener(SseEventParams sseEventParams, SseEventDataService sseEventDataService, Map<Integer, SseFlow> flowMap) {
        this.sseEventParams = sseEventParams;
        this.sseEventDataService = sseEventDataService;
        this.buildEvent = false;
        this.flowMap = flowMap;
    }

    @Override
    public void onEvent(EventSource eventSource, String id, String type, String data) {
        // The flag is set before filtering, so a status or file event that is skipped still counts
        // as received.
        buildEvent = true;
        log.info("SceneEventSourceListener.onEvent id:{},type:{},data:{}", id, type, data);
        EventData eventData = new EventData(SseEventlEnum.MESSAGE_DELTA.getEvent());
        //sse-type为"status","success"
        if ("status".equals(type) && "success".equals(data)) {
            log.info("SceneEventSourceListener.onEvent is not need data");
            return;
        }
        if (SseEventlEnum.EventDataMessageEnum.FILE.getMessageType().equals(type)) {
            log.info("SceneEventSourceListener.onEvent file is not need data");
            return;
        }
        // Each remaining event's raw data becomes one answer-type text message.
        EventData.EventMessage eventMessage = new EventData.EventMessage(SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(), SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(), data);
        eventData.setData(eventMessage);
        // The event is logged before the emitter lookup, so it is recorded even when no client
        // emitter exists.
        sseEventDataService.saveEventDataLog(sseEventParams, eventData);
        SseEmitter sseEmitter = KnowledgeContext.getSseEmitter(sseEventParams.getId());
        String sseEmitterId = sseEventParams.getId();
        // With no emitter registered under the params' id, the upstream stream is cancelled and
        // unregistered.
        if (sseEmitter == null) {
            eventSource.cancel();
            KnowledgeContext.removeKnowledgeEventSource(sseEmitterId);
            return;
        }
        try {
            SseEmitterUtils.send(sseEmitter, eventData);
            // The event is stored in SseEventContext only after the send succeeds.
            SseEventContext.setAnswer(sseEmitterId, eventData);
        } catch (IOException e) {
            log.error("PrivateKnowledgeEventSourceListener.onEvent is error id:{},type:{},data:{}", id, type, data, e);
            KnowledgeContext.removeKnowledgeEventSource(sseEmitterId);
            eventSource.cancel();
            // After a failed send, the stream is unregistered and cancelled, then chatComplete and
            // sendAnswerDone(false) run on the same emitter.
            chatComplete(sseEmitter);
            sendAnswerDone(sseEmitter, false);
        }
    }


    /**
     * 获取默认错误提示
     */
    @Override
    protected String defaultErrorMsg(Integer type) {
        // The first scene's name in the request language is inserted into the text; with no scenes
        // it is empty and the text reads without a name.
        String language = sseEventParams.getLanguage();
        List<AssistantScene> assistantScenes = sseEventParams.getActionScene().getActionScenes();
        String sceneName = "";
        if (CollectionUtils.isNotEmpty(assistantScenes)) {
            sceneName = assistantScenes.get(0).getSceneName(language);
        }

        // Type 2 gives the no-response text and type 1 the parsing-error text; any other value,
        // including null, gives the request-failed text.
        if (Objects.equals(2, type)) {
            return LocalsEnum.isCn(language) ? "抱歉，您请求访问的" + sceneName + "知识库暂无响应，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。"
                    : "抱歉，您請求訪問的" + sceneName + "知識庫暫無響應，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
        } else if (Objects.equals(1, type)) {
            return LocalsEnum.isCn(language) ? "抱歉，您请求访问的" + sceneName + "知识库返回数据解析异常，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。"
                    : "抱歉，您請求訪問的" + sceneName + "知識庫返回數據解析异常，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
        } else {
            return LocalsEnum.isCn(language) ? "抱歉，您请求访问的" + sceneName + "知识库请求失败，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。"
                    : "抱歉，您請求訪問的" + sceneName + "知識庫請求失敗，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
        }
    }



}

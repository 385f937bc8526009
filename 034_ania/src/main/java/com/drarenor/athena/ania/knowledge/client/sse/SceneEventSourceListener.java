/*
 * Relays a knowledge-base answer stream from an upstream OkHttp event source to the front-end
 * SseEmitter registered under the request id. Each upstream chunk becomes a MESSAGE_DELTA answer
 * event, which is logged, stored in SseEventContext and sent to the client. onOpen registers the
 * EventSource so later callbacks can cancel or remove it, while onClosed and onFailure finish the
 * chat and send a done signal. All shared state lives in KnowledgeContext and SseEventContext,
 * keyed by sseEventParams id, plus the buildEvent flag that onClosed reads.
 */
package com.drarenor.athena.ania.knowledge.client.sse;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.configuration.KnowledgeAccountConfig;
import com.drarenor.athena.ania.knowledge.context.KnowledgeContext;
import com.drarenor.athena.ania.knowledge.context.SseEventContext;
import com.drarenor.athena.ania.knowledge.server.SseEventDataService;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.util.BaseUseUtils;
import com.drarenor.athena.ania.util.SseEmitterUtils;

import java.io.IOException;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.sse.EventSource;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Slf4j
public class SceneEventSourceListener extends CommonEventSourceListener {

    private KnowledgeAccountConfig knowledgeAccountConfig;

    /**
     * Starts false in the constructor and becomes true on the first onEvent or onFailure call;
     * onClosed sends its fallback error text only while it is still false.
     */
    private Boolean buildEvent;

    public SceneEventSourceListener(KnowledgeAccountConfig knowledgeAccountConfig, SseEventParams sseEventParams, SseEventDataService sseEventDataService) {
        this.knowledgeAccountConfig = knowledgeAccountConfig;
        this.sseEventParams = sseEventParams;
        this.sseEventDataService = sseEventDataService;
        this.buildEvent = false;
    }

    @Override
    public void onOpen(final EventSource eventSource, final Response response) {
        log.info("SceneEventSourceListener.onOpen sseEventParams:{}", sseEventParams);
        String sseEmitterId = sseEventParams.getId();
        // Keyed by the emitter id so that onEvent, onClosed and other code holding only the id can
        // find and cancel or remove this upstream source.
        KnowledgeContext.setKnowledgeEventSource(sseEmitterId, eventSource);
    }

    public void onEvent(EventSource eventSource, String id, String type, String data) {
        // Set before the empty-data check, so even an event with empty data stops onClosed from
        // adding its "request failed" message.
        buildEvent = true;
        log.info("SceneEventSourceListener.onEvent id:{},type:{},data:{}", id, type, data);
        if (StringUtils.isNotEmpty(data)) {
            String sseEmitterId = sseEventParams.getId();
            String imageParams = getKnowledgeType(eventSource);
            EventData eventData = new EventData(SseEventlEnum.MESSAGE_DELTA.getEvent());
            EventData.EventMessage eventMessage;
            // For "private" knowledge the data is plain text: a status event whose data is
            // "success" and any file-type event are dropped, and everything else is forwarded
            // verbatim as a text answer.
            if ("private".equals(imageParams)) {
                if ("status".equals(type) && "success".equals(data)) {
                    log.info("SceneEventSourceListener.onEvent is not need data");
                    return;
                } else if (SseEventlEnum.EventDataMessageEnum.FILE.getMessageType().equals(type)) {
                    log.info("SceneEventSourceListener.onEvent file is not need data");
                    return;
                } else {
                    eventMessage = new EventData.EventMessage(SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(), SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(), data);
                }
            } else {
                // For other knowledge types the data is a JSON object whose "message" field
                // carries the content; a file event keeps the message unchanged as a file message.
                JSONObject knowledgeBaseAnswer = JSONObject.parseObject(data);
                if (SseEventlEnum.EventDataMessageEnum.FILE.getMessageType().equals(type)) {
                    String message = knowledgeBaseAnswer.getString("message");
                    if (StringUtils.isEmpty(message)) {
                        return;
                    }
                    eventMessage = new EventData.EventMessage(SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(), SseEventlEnum.EventDataMessageEnum.FILE.getMessageType(), message);
                } else {
                    // Backticks are stripped from text messages only, e.g. "`abc`" becomes "abc";
                    // a message that is empty after stripping is skipped, as is an empty file
                    // message.
                    String message = StringUtils.replace(knowledgeBaseAnswer.getString("message"), "`", "");
                    if (StringUtils.isEmpty(message)) {
                        return;
                    }
                    eventMessage = new EventData.EventMessage(SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(), SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(), message);
                }
            }
            eventData.setData(eventMessage);
            // 记录日志
            sseEventDataService.saveEventDataLog(sseEventParams, eventData);
            SseEmitter sseEmitter = KnowledgeContext.getSseEmitter(sseEmitterId);
            // A missing emitter means the client side is gone, so the upstream request is
            // cancelled and deregistered; execution still continues into the send block below.
            if (sseEmitter == null) {
                // 终止大语言模型请求
                eventSource.cancel();
                KnowledgeContext.removeKnowledgeEventSource(sseEmitterId);
            }
            try {
                // File events reach the client only when the referenced-attachment switch is on
                // and the assistant's code is in the configured list; the answer is still stored
                // via setAnswer when a file event is not sent.
                if ("file".equals(type)) {
                    if (knowledgeAccountConfig.isReferencedAttachmentSwitch() && knowledgeAccountConfig.getReferencedAttachmentAssistants().contains(sseEventParams.getAssistant().getAssistantCode())) {
                        SseEmitterUtils.send(sseEmitter, eventData);
                    }
                } else {
                    SseEmitterUtils.send(sseEmitter, eventData);
                }
                SseEventContext.setAnswer(sseEmitterId, eventData);
            } catch (IOException e) {
                // If sending fails, the source is deregistered and cancelled, the chat is
                // completed and a done signal with success=false is sent.
                log.error("SceneEventSourceListener.onEvent is error id:{},type:{},data:{}", id, type, data, e);
                KnowledgeContext.removeKnowledgeEventSource(sseEmitterId);
                // 终止大语言模型请求
                eventSource.cancel();
                chatComplete(sseEmitter);
                //终止回复
                sendAnswerDone(sseEmitter, false);
            }
        }
    }

    /**
     * 事件源关闭时的处理逻辑
     * 当事件源关闭时，会调用此方法进行收尾工作
     *
     * @param eventSource 与服务器的SSE连接的事件源对象
     */
    @Override
    public void onClosed(final EventSource eventSource) {
        log.info("SceneEventSourceListener.onClosed sseEventParams:{}", sseEventParams);
        SseEmitter sseEmitter = null;
        // Stays true unless the fallback error text below is sent, and is passed to sendAnswerDone
        // in the finally block.
        boolean success = true;
        try {
            String sseEmitterId = sseEventParams.getId();
            // Removed before the emitter lookup, so the closed source is deregistered whether or
            // not the client is still connected.
            KnowledgeContext.removeKnowledgeEventSource(sseEmitterId);
            sseEmitter = KnowledgeContext.getSseEmitter(sseEmitterId);
            if (sseEmitter != null) {
                // 服务调用出现异常没有获取到任何数据信息时，补充异常提示信息给前端
                if (!BooleanUtils.isTrue(buildEvent) && !SseEventContext.noSupplyTerminate(sseEmitterId)) {
                    success = false;
                    String errorMsg;
                    if (LocalsEnum.isCn(getLanguage(eventSource))) {
                        errorMsg = "抱歉，您请求访问的知识库请求失败，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。";
                    } else {
                        errorMsg = "抱歉，您請求訪問的知識庫請求失敗，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
                    }
                    EventData eventData = new EventData(SseEventlEnum.MESSAGE_DELTA.getEvent(), SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(), SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(), errorMsg);
                    // 记录日志
                    sseEventDataService.saveEventDataLog(sseEventParams, eventData);
                    SseEventContext.setAnswer(sseEmitterId, eventData);
                    SseEmitterUtils.send(sseEmitter, eventData);
                }
            } else {
                // With no emitter there is nothing to finish, so only the answer status for this
                // id is cleared.
                KnowledgeContext.removeAnswerStatus(sseEmitterId);
            }
        } catch (Exception ex) {
            log.error("SceneEventSourceListener.onClosed is error sseEventParams:{}", BaseUseUtils.toJsonString(sseEventParams), ex);
        } finally {
            // In finally so the chat is completed and the done signal sent even if building or
            // sending the fallback throws.
            if (Objects.nonNull(sseEmitter)) {
                // 完成当前对话
                chatComplete(sseEmitter);
                //终止回复
                sendAnswerDone(sseEmitter, success);
            }
        }
    }

    /**
     * 当接收事件源的SSE（Server-Sent Events）通信过程中发生失败时调用此方法
     * 该方法处理失败事件，并将提示信息通知客户端
     *
     * @param eventSource 事件源对象，用于接收服务器发送的事件
     * @param t           失败的异常或错误，可能为null
     * @param response    失败时的响应对象，可能为null
     */
    @Override
    public void onFailure(final EventSource eventSource, final Throwable t, final Response response) {
        // Marks the stream as handled so that a later onClosed does not add its own failure text
        // on top of the one sent here.
        buildEvent = true;
        log.error("SceneEventSourceListener.onFailure:{} " + "response:{},sseEventParams:{}", t, response, sseEventParams);
        String sseEmitterId = sseEventParams.getId();
        SseEmitter sseEmitter = KnowledgeContext.getSseEmitter(sseEmitterId);

        try {
            String answer;
            // Three cases choose the answer: a successful event-stream response that broke during
            // transfer, a successful response of another type, and a null or unsuccessful response
            // that gets a "no response" text.
            if (!Objects.isNull(response) && response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                MediaType contentType = responseBody.contentType();
                if (contentType != null && "text".equals(contentType.type()) && contentType.subtype().equals("event-stream")) {
                    //当服务调用出现异常(传输过程中出现异常)，判断是否已获取到回答
                    answer = KnowledgeContext.getAnswer(sseEmitterId);
                    if (StringUtils.isBlank(answer)) {
                        String language = getLanguage(eventSource);
                        if (LocalsEnum.isCn(language)) {
                            answer = "抱歉，您请求访问的知识库返回数据解析异常，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。";
                        } else {
                            answer = "抱歉，您請求訪問的知識庫返回數據解析异常，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
                        }
                    }
                } else {
                    // 服务调用出现异常(返回异常数据)，解析异常状态数据
                    if ((t instanceof IllegalStateException) && t.getMessage().startsWith("ResponseBodyEmitter has already completed")) {
                        return;
                    }
                    // A non-stream body is treated as an error payload, and getErrorMsg extracts
                    // the text shown to the user.
                    answer = getErrorMsg(responseBody);
                }
            } else {
                //请求异常，response为空或请求不成功
                String language = getLanguage(eventSource);
                if (LocalsEnum.isCn(language)) {
                    answer = "抱歉，您请求访问的知识库暂无响应，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。";
                } else {
                    answer = "抱歉，您請求訪問的知識庫暫無響應，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
                }
            }
            // A blank answer skips logging, storing and sending, but the done signal in finally is
            // still issued.
            if (StringUtils.isNotBlank(answer)) {
                EventData eventData = new EventData(SseEventlEnum.MESSAGE_DELTA.getEvent());
                eventData.setData(new EventData.EventMessage(SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(), SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(), answer));
                sseEventDataService.saveEventDataLog(sseEventParams, eventData);
                SseEventContext.setAnswer(sseEmitterId, eventData);
                SseEmitterUtils.send(sseEmitter, eventData);
            }
        } catch (Exception e) {
            log.error("KnowledgeEventSourceListener.onFailure is error sseEmitterId:{}", sseEmitterId, e);
        } finally {
            // Runs on every path, including the early return above, always reporting
            // success=false.
            chatComplete(sseEmitter);
            //终止回复
            sendAnswerDone(sseEmitter, false);
        }
    }
}

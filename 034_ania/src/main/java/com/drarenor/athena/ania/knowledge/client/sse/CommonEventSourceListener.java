/*
 * Connects an OkHttp server-sent-events stream from a knowledge service to the Spring SseEmitter
 * kept for the user under the id in sseEventParams. onOpen caches the conversation's message id in
 * Redis, puts the trace id in the MDC, registers the EventSource in KnowledgeContext and writes an
 * open log. onFailure and onClosed both end the flows in flowMap. Each may push a localized error
 * answer, then, when an emitter exists, sends a completed event followed by a done or failed
 * event, which closes the emitter. The protected fields must be set before any callback runs,
 * because every callback reads sseEventParams.
 */
package com.drarenor.athena.ania.knowledge.client.sse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.dto.AniaEventLogBuilder;
import com.drarenor.athena.ania.knowledge.context.KnowledgeContext;
import com.drarenor.athena.ania.knowledge.context.SseEventContext;
import com.drarenor.athena.ania.knowledge.intentflow.FlowContent;
import com.drarenor.athena.ania.knowledge.intentflow.SseFlow;
import com.drarenor.athena.ania.knowledge.server.SseEventDataService;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.util.BaseUseUtils;
import com.drarenor.athena.ania.util.LmcClientUtils;
import com.drarenor.athena.ania.util.MdcUtil;
import com.drarenor.athena.ania.util.RedisUtils;
import com.drarenor.athena.ania.util.SseEmitterUtils;
import com.drarenor.dap.middleware.lmc.request.SaveEventLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.validation.constraints.NotBlank;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

public abstract class CommonEventSourceListener extends EventSourceListener {
    private static final Logger log = LoggerFactory.getLogger(CommonEventSourceListener.class);

    /**
     * Request context shared by all callbacks: its id is the key used for KnowledgeContext,
     * SseEventContext and SseEmitterUtils, and it also supplies the user token, language and trace
     * id.
     */
    protected SseEventParams sseEventParams;
    protected SseEventDataService sseEventDataService;

    /**
     * A null value counts as false, because it is only read through BooleanUtils.isTrue. When it
     * is true, onFailure and onClosed skip pushing an error answer.
     */
    protected Boolean buildEvent;
    /**
     * Defaults to a random UUID with its hyphens removed, which gives 32 hex characters; setCallId
     * can replace it.
     */
    @NotBlank
    protected String callId = UUID.randomUUID().toString().replace("-", "");

    //数据解析异常
    protected static final int SEE_ERROR_DATA_ANALYSIS = 1;
    //响应失败
    protected static final int SEE_RESPONSE_FAILED = 2;

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    /**
     * Passed to FlowContent.flowEnd on both terminal paths. onFailure passes an error text and
     * onClosed passes a success flag.
     */
    protected Map<Integer, SseFlow> flowMap = new HashMap<>();

    /**
     * Invoked when the event source connection has been opened.
     */
    @Override
    public void onOpen(final EventSource eventSource, final Response response) {
        // Stores the question's message id under a key built from the conversation id, with a
        // five-minute expiry.
        RedisUtils.cacheStrData("ANIA:ASSISTANT:CHAT:" + sseEventParams.getQuestionMessage().getConversationId(), sseEventParams.getQuestionMessage().getMessageId(), 5L, TimeUnit.MINUTES);
        // Puts the trace id in the MDC so later log lines carry it; onClosed clears it in its
        // finally block.
        MdcUtil.setTraceId(sseEventParams.getTraceId());
        log.info("CommonEventSourceListener.onOpen sseEventParams:{}", sseEventParams);
        String sseEmitterId = sseEventParams.getId();
        //写入event
        KnowledgeContext.setKnowledgeEventSource(sseEmitterId, eventSource);
        LmcClientUtils.saveEventLog(onOpenLog(eventSource), sseEventParams.getUser().getToken());
    }

    /**
     * Invoked when an event was cancelled or terminated due to invalid server responses (non 200), invalid content types
     * (non text/event-stream) or network exceptions. The provided response may be null if the failure was caused by
     * low-level exceptions. In case of an exception at the networking/OkHttp level the throwable parameter is non-null
     * and provides a description of the problem.
     */
    @Override
    public void onFailure(final EventSource eventSource, final Throwable t, final Response response) {
        // The body is read once here and the text is reused for flowEnd, the error message and the
        // failure log, because body.string() consumes the body.
        String responseString = responseString(response);
        // The throwable's message is preferred; the response text is used only when t is null.
        FlowContent.flowEnd(flowMap, sseEventParams, Objects.nonNull(t) ? t.getMessage() : responseString);
        log.error("CommonEventSourceListener.onFailure:{} response:{},sseEventParams:{}", t, response, sseEventParams);
        String sseEmitterId = sseEventParams.getId();
        SseEmitter sseEmitter = KnowledgeContext.getSseEmitter(sseEmitterId);
        String answer = null;
        try {
            // A null response means the failure happened below HTTP. A null or non-2xx response
            // both get the "no response" default message.
            if (Objects.isNull(response) || !response.isSuccessful()) {
                answer = defaultErrorMsg(SEE_RESPONSE_FAILED);
            } else {
                ResponseBody responseBody = response.body();
                MediaType contentType = responseBody.contentType();
                // The stream itself was valid here, so the error is treated as a data-parsing
                // failure. The message is set only when noSupplyTerminate returns false for this
                // emitter id.
                if (contentType != null && "text".equals(contentType.type()) && contentType.subtype().equals("event-stream")) {
                    if (!SseEventContext.noSupplyTerminate(sseEmitterId)) {
                        answer = defaultErrorMsg(SEE_ERROR_DATA_ANALYSIS);
                    }
                } else if (t instanceof IllegalStateException && t.getMessage().startsWith("ResponseBodyEmitter has already completed")) {
                    //用户已中断，不需要再推送消息给用户
                    return;
                } else {
                    // For any other content type, the error text comes from the body's JSON
                    // "message" field, or the generic default when that is missing.
                    answer = getErrorMsg(responseString);
                }
            }
            // The error answer is saved, recorded as the current answer and pushed, in that order.
            // It is skipped when the text is blank or buildEvent is true.
            if (StringUtils.isNotBlank(answer) && !BooleanUtils.isTrue(buildEvent)) {
                EventData eventData = new EventData(SseEventlEnum.MESSAGE_DELTA.getEvent());
                eventData.setData(new EventData.EventMessage(SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(), SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(), answer));
                sseEventDataService.saveEventDataLog(this.sseEventParams, eventData);
                SseEventContext.setAnswer(sseEmitterId, eventData);
                SseEmitterUtils.send(sseEmitter, eventData);
            }
        } catch (Exception e) {
            // The exception is swallowed so that the finally block still logs and closes the
            // emitter.
            log.error("CommonEventSourceListener.onFailure is error sseEmitterId:{}", sseEmitterId, e);
        } finally {
            // Logs the failure before the emitter is closed. The completed event is sent before
            // the failed event, and sendAnswerDone then completes the emitter.
            LmcClientUtils.saveEventLog(onFailureEventLog(eventSource, t, responseString), sseEventParams.getUser().getToken());
            if (Objects.nonNull(sseEmitter)) {
                chatComplete(sseEmitter);
                sendAnswerDone(sseEmitter, false);
            }
        }
    }


    /**
     * Builds a status-0 event log from the JSONObject tag on the request. It returns null on any
     * exception, for example when the request has no such tag and put fails on null.
     */
    protected SaveEventLog onOpenLog(final EventSource eventSource) {
        try {
            JSONObject requestParam = getRequestParam(eventSource);
            requestParam.put("assistantCode", this.sseEventParams.getAssistant().getAssistantCode());
            return AniaEventLogBuilder.anAniaEventLog()
                    .withEventId(sseEventParams.getId())
                    .withEventName(this.getClass().getName())
                    .withEventSource(this.sseEventParams.getTraceId())
                    .withEventType(1)
                    .withRequestUrl(eventSource.request().url().toString())
                    .withStatus(0)
                    .withTenantId(sseEventParams.getUser().getTenantId())
                    .withTenantName(this.sseEventParams.getUser().getTenantName())
                    .withUserId(sseEventParams.getUser().getUserId())
                    .withUserName(this.sseEventParams.getUser().getUserName())
                    .withRequestType("POST")
                    .withRequestParam(BaseUseUtils.toJsonString(requestParam))
                    .withJsonResult("success")
                    .withContent(requestParam)
                    .build();
        } catch (Exception ex) {
            log.error("onOpenLog is error", ex);
        }
        return null;
    }

    /**
     * Same log shape as onOpenLog but with status 1, the throwable's message as the error, and the
     * response text as the JSON result. It returns null on any exception.
     */
    protected SaveEventLog onFailureEventLog(final EventSource eventSource, final Throwable t, final String responseString) {
        try {
            String errorMsg = null;
            if (Objects.nonNull(t)) {
                errorMsg = t.getMessage();
            }
            JSONObject requestParam = getRequestParam(eventSource);
            requestParam.put("assistantCode", this.sseEventParams.getAssistant().getAssistantCode());
            return AniaEventLogBuilder.anAniaEventLog()
                    .withEventId(sseEventParams.getId())
                    .withEventName(this.getClass().getName())
                    .withEventSource(this.sseEventParams.getTraceId())
                    .withEventType(1)
                    .withRequestUrl(eventSource.request().url().toString())
                    .withErrorMsg(errorMsg)
                    .withStatus(1)
                    .withTenantId(sseEventParams.getUser().getTenantId())
                    .withTenantName(this.sseEventParams.getUser().getTenantName())
                    .withUserId(sseEventParams.getUser().getUserId())
                    .withUserName(this.sseEventParams.getUser().getUserName())
                    .withRequestType("POST")
                    .withContent(requestParam)
                    .withRequestParam(BaseUseUtils.toJsonString(requestParam))
                    .withJsonResult(responseString)
                    .build();
        } catch (Exception ex) {
            log.error("onFailureEventLog is error", ex);
        }
        return null;
    }

    /**
     * Returns null for a null response, a null body or a read error. Because the body is consumed,
     * a second call on the same response cannot return the text again.
     */
    protected String responseString(final Response response) {
        try {
            String result = null;
            if (Objects.nonNull(response)) {
                ResponseBody body = response.body();
                if (Objects.nonNull(body)) {
                    result = body.string();
                }
            }
            return result;
        } catch (Exception ex) {
            log.error("responseString is error", ex);
        }
        return null;
    }


    /**
     * Invoked when all data has been read.
     */
    @Override
    public void onClosed(final EventSource eventSource) {
        // Runs when the stream ended without a failure.
        log.info("CommonEventSourceListener.onClosed sseEventParams:{}", sseEventParams);
        SseEmitter sseEmitter = null;
        boolean success = true;
        try {
            String sseEmitterId = sseEventParams.getId();
            //移除event
            KnowledgeContext.removeKnowledgeEventSource(sseEmitterId);

            sseEmitter = KnowledgeContext.getSseEmitter(sseEmitterId);
            if (Objects.nonNull(sseEmitter)) {
                //如果未回复信息，发送错误信息给用户
                //当没有回复消息时
                if (!BooleanUtils.isTrue(buildEvent) && !SseEventContext.noSupplyTerminate(sseEmitterId)) {
                    success = false;
                    String errorMsg = defaultErrorMsg(SEE_RESPONSE_FAILED);
                    //发送错误信息给用户
                    EventData eventData = new EventData(SseEventlEnum.MESSAGE_DELTA.getEvent(),
                            SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(),
                            SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(),
                            errorMsg);
                    sseEventDataService.saveEventDataLog(this.sseEventParams, eventData);
                    SseEventContext.setAnswer(sseEmitterId, eventData);
                    SseEmitterUtils.send(sseEmitter, eventData);
                }
            } else {
                // With no emitter, nothing can be sent, so only the stored answer status for this
                // id is cleared.
                KnowledgeContext.removeAnswerStatus(sseEmitterId);
            }
            // Skipped if an earlier step throws, because the catch block only logs.
            FlowContent.flowEnd(flowMap, sseEventParams, success);
        } catch (Exception ex) {
            log.error("CommonEventSourceListener.onClosed is error sseEventParams:{}", BaseUseUtils.toJsonString(sseEventParams), ex);
        } finally {
            // Runs even after an exception, so an existing emitter always receives the completed
            // event and then done or failed. The MDC is cleared after that.
            if (Objects.nonNull(sseEmitter)) {
                chatComplete(sseEmitter);
                sendAnswerDone(sseEmitter, success);
            }
            MdcUtil.clear();
        }
    }

    /**
     * Sends CHAT_DONE when success is true and CHAT_FAILED otherwise. The event is saved before
     * sending and sent by emitter id rather than through the passed emitter. complete() runs in
     * finally, so the emitter is closed even when the send throws IOException.
     */
    protected void sendAnswerDone(SseEmitter sseEmitter, boolean success) {
        EventData eventData = new EventData(success ? SseEventlEnum.CHAT_DONE.getEvent() : SseEventlEnum.CHAT_FAILED.getEvent(), null);
        sseEventDataService.saveEventDataLog(this.sseEventParams, eventData);
        try {
            SseEmitterUtils.send(sseEventParams.getId(), eventData);
            SseEventContext.setAnswer(sseEventParams.getId(), eventData);
        } catch (IOException e) {
            log.error("SceneEventSourceListener.sendAnswerDone is error", e);
        } finally {
            sseEmitter.complete();
        }
    }

    /**
     * 结束信息
     */
    protected void chatComplete(SseEmitter sseEmitter) {
        // An IOException is only logged, so callers still go on to sendAnswerDone.
        try {
            EventData completed = new EventData(SseEventlEnum.CHAT_COMPLETED.getEvent(), null);
            sseEventDataService.saveEventDataLog(this.sseEventParams, completed);
            SseEmitterUtils.send(sseEmitter, completed);
            SseEventContext.setAnswer(sseEventParams.getId(), completed);
        } catch (IOException e) {
            log.error("KnowledgeEventSourceListener.chatComplete is error sseEventParams:{}", BaseUseUtils.toJsonString(sseEventParams), e);
        }
    }

    protected String getKnowledgeType(EventSource eventSource) {
        // Reads the "knowledgeType" field from the request's JSONObject tag.
        return getRequestParam(eventSource).getString("knowledgeType");
    }

    private JSONObject getRequestParam(EventSource eventSource) {
        Request request = eventSource.request();
        return request.tag(JSONObject.class);
    }


    protected String getLanguage(EventSource eventSource) {
        Request request = eventSource.request();
        // Falls back to the LocalsEnum.CN code when the header is blank, then replaces hyphens
        // with underscores; for example "zh-TW" becomes "zh_TW".
        String language = request.header("Accept-Language");
        // 获取用户环境语言标识，读取不到使用中文标识
        if (StringUtils.isBlank(language)) {
            language = LocalsEnum.CN.getCode();
        }
        return language.replace("-", "_");
    }

    /**
     * Reads the body and takes the "message" field of its JSON. On a parse error, or when that
     * field is blank, the finally block substitutes the generic default message, so the result is
     * never blank.
     */
    protected String getErrorMsg(ResponseBody responseBody) {
        String errorMsg = null;
        try {
            String string = responseBody.string();
            log.info("SceneEventSourceListener.getErrorMsg responseBody:{}", string);
            JSONObject result = JSON.parseObject(string);
            errorMsg = MapUtils.getString(result, "message");
        } catch (Exception e) {
            log.error("SceneEventSourceListener.getErrorMsg is error", e);
        } finally {
            if (StringUtils.isBlank(errorMsg)) {
                errorMsg = defaultErrorMsg(null);
            }
        }
        return errorMsg;
    }

    /**
     * Same as the ResponseBody overload, but it skips parsing for a blank string and falls back
     * directly to the generic default.
     */
    protected String getErrorMsg(String responseString) {
        String errorMsg = null;
        try {

            if (StringUtils.isNotBlank(responseString)) {
                log.info("SceneEventSourceListener.getErrorMsg responseBody:{}", responseString);
                JSONObject result = JSON.parseObject(responseString);
                errorMsg = MapUtils.getString(result, "message");
            }
        } catch (Exception e) {
            log.error("SceneEventSourceListener.getErrorMsg is error", e);
        } finally {
            if (StringUtils.isBlank(errorMsg)) {
                errorMsg = defaultErrorMsg(null);
            }
        }
        return errorMsg;
    }

    /**
     * The type picks the text: SEE_RESPONSE_FAILED gives "no response" and SEE_ERROR_DATA_ANALYSIS
     * gives "data parsing error". Null or any other value gives the generic "request failed" text.
     * LocalsEnum.isCn on the request language chooses the simplified or the traditional Chinese
     * version.
     */
    protected String defaultErrorMsg(Integer type) {
        if (Objects.equals(SEE_RESPONSE_FAILED, type)) {
            return (LocalsEnum.isCn(this.sseEventParams.getLanguage())) ? "抱歉，您请求访问的知识库暂无响应，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。" : "抱歉，您請求訪問的知識庫暫無響應，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
        }
        if (Objects.equals(SEE_ERROR_DATA_ANALYSIS, type)) {
            return (LocalsEnum.isCn(this.sseEventParams.getLanguage())) ? "抱歉，您请求访问的知识库返回数据解析异常，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。" : "抱歉，您請求訪問的知識庫返回數據解析异常，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
        }
        return LocalsEnum.isCn(this.sseEventParams.getLanguage()) ? "抱歉，您请求访问的知识库请求失败，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。" : "抱歉，您請求訪問的知識庫請求失敗，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
    }
}

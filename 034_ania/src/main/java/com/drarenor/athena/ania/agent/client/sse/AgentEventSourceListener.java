/*
 * Base OkHttp SSE listener that relays an agent's event stream to the client's SseEmitter, which
 * it finds in AgentContext under the id from sseEventParams. onOpen marks the conversation in
 * Redis, sets the MDC trace id, registers the EventSource and saves an open log, while subclasses
 * handle onEvent. On failure or close it may first send a localized error answer. Then, whenever
 * an emitter is found, it sends a chat-completed event and a done or failed event and completes
 * the emitter. Every event it sends is also saved through SseEventDataService and recorded as the
 * latest answer in SseEventContext.
 */
package com.drarenor.athena.ania.agent.client.sse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.agent.context.AgentContext;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.dto.AniaEventLogBuilder;
import com.drarenor.athena.ania.knowledge.context.SseEventContext;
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
import java.util.Objects;
import java.util.concurrent.TimeUnit;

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

/**
 * Subclasses must set sseEventParams and sseEventDataService before any callback runs, because
 * every callback dereferences them.
 */
public abstract class AgentEventSourceListener extends EventSourceListener {

    private final static Logger log = LoggerFactory.getLogger(AgentEventSourceListener.class);

    /**
     * Request context for one chat turn: its id keys the emitter and the event source in
     * AgentContext, and it carries the user, language, trace id and assistant.
     */
    protected SseEventParams sseEventParams;

    protected SseEventDataService sseEventDataService;

    /**
     * 自建事件
     */
    protected Boolean buildEvent;

    /**
     * Selectors for defaultErrorMsg: 1 picks the data-parsing error text and 2 the no-response
     * text; any other value gives the generic request-failed text.
     */
    protected static final int SEE_ERROR_DATA_ANALYSIS = 1;
    protected static final int SEE_RESPONSE_FAILED = 2;

    /**
     * Stores the question's message id under the conversation id in Redis for five minutes and
     * binds the trace id to the logging MDC. It then registers this EventSource under the emitter
     * id so other code can look it up and cancel it.
     */
    public void onOpen(final EventSource eventSource, final Response response){
        //增加标记，新建链接
        RedisUtils.cacheStrData("ANIA:ASSISTANT:CHAT:" + sseEventParams.getQuestionMessage().getConversationId(),
                sseEventParams.getQuestionMessage().getMessageId(), 5L, TimeUnit.MINUTES);
        MdcUtil.setTraceId(sseEventParams.getTraceId());
        log.info("AgentEventSourceListener.onOpen sseEventParams:{}",sseEventParams);
        String sseEmitterId = sseEventParams.getId();
        AgentContext.setAgentEventSource(sseEmitterId, eventSource);
        //保存事件日志
        LmcClientUtils.saveEventLog(this.onOpenLog(eventSource),sseEventParams.getUser().getToken());
    }

    /**
     * Picks the substitute answer case by case. No response or a non-2xx status gives the
     * no-response text. A 2xx event-stream response gives the parsing-error text unless
     * noSupplyTerminate is true for this emitter. Any other 2xx response gives the body's message
     * field or the generic text.
     */
    public void onFailure( final EventSource eventSource, final Throwable t, final Response response){
        // The body is read once, up front, because an OkHttp body can be consumed only once and
        // the same string feeds both getErrorMsg and the failure log.
        String responseString = responseString(response);
        log.error("AgentEventSourceListener.onFailure:{} response:{},sseEventParams:{}",t,response,sseEventParams);
        String sseEmitterId = sseEventParams.getId();
        SseEmitter sseEmitter = AgentContext.getSseEmitter(sseEmitterId);
        String answer = null;
        try {
            if (Objects.isNull(response) || !response.isSuccessful()) {
                answer = defaultErrorMsg(SEE_RESPONSE_FAILED);
            } else {
                ResponseBody responseBody = response.body();
                MediaType contentType = responseBody.contentType();
                if (contentType != null && Objects.equals("text", contentType.type()) && contentType.subtype().equals("event-stream")) {
                    if (!SseEventContext.noSupplyTerminate(sseEmitterId)) {
                        answer = defaultErrorMsg(SEE_ERROR_DATA_ANALYSIS);
                    }
                } else {
                    //如果用户已经关闭链接，就不用保存
                    if (t instanceof IllegalStateException && t.getMessage().startsWith("ResponseBodyEmitter has already completed")) {
                        return;
                    }
                    answer = this.getErrorMsg(responseString);
                }
            }
            // Skipped when buildEvent is true; otherwise the answer is logged, recorded in
            // SseEventContext and pushed to the client as a text MESSAGE_DELTA.
            if (StringUtils.isNotBlank(answer) && !BooleanUtils.isTrue(buildEvent)) {
                EventData eventData = new EventData(SseEventlEnum.MESSAGE_DELTA.getEvent());
                eventData.setData(new EventData.EventMessage(SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(),SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(), answer));
                sseEventDataService.saveEventDataLog(sseEventParams, eventData);
                SseEventContext.setAnswer(sseEmitterId, eventData);
                SseEmitterUtils.send(sseEmitter, eventData);
            }
        } catch (Exception e) {
            // Errors while building or sending are only logged, so the finally block can still
            // close the emitter.
            log.error("AgentEventSourceListener.onFailure is error sseEmitterId:{}",sseEmitterId,e);
        }finally {
            //保存事件日志
            LmcClientUtils.saveEventLog(this.onFailureEventLog(eventSource, t, responseString),sseEventParams.getUser().getToken());
            // chatComplete must run before sendAnswerDone, since sendAnswerDone completes the
            // emitter and a later send would fail.
            if (Objects.nonNull(sseEmitter)) {
                chatComplete(sseEmitter);
                sendAnswerDone(sseEmitter,false);
            }
        }
    }

    /**
     * Builds the success log for the open: event type 1, status 0, with the request's JSONObject
     * tag plus assistantCode as both request parameter and content. Any exception, such as a
     * request without a JSONObject tag, is logged and null is returned.
     */
    protected SaveEventLog onOpenLog(final EventSource eventSource){
        try {
            JSONObject requestParam = this.getRequestParam(eventSource);
            requestParam.put("assistantCode",sseEventParams.getFusionAssistant().getAssistantId());
            return AniaEventLogBuilder.anAniaEventLog()
                    .withEventId(sseEventParams.getId())
                    .withEventName(this.getClass().getName())
                    .withEventSource(sseEventParams.getTraceId())
                    .withEventType(1)
                    .withRequestUrl(eventSource.request().url().toString())
                    .withStatus(0)
                    .withTenantId(sseEventParams.getUser().getTenantId())
                    .withTenantName(sseEventParams.getUser().getTenantName())
                    .withUserId(sseEventParams.getUser().getUserId())
                    .withUserName(sseEventParams.getUser().getUserName())
                    .withRequestType("POST")
                    .withRequestParam(BaseUseUtils.toJsonString(requestParam))
                    .withJsonResult("success")
                    .withContent(requestParam)
                    .build();
        }catch (Exception ex){
            log.error("onOpenLog is error",ex);
        }
        return null;
    }

    /**
     * Same shape as onOpenLog but with status 1, the throwable's message as the error text (null
     * when t is null) and the raw response body as the result.
     */
    protected SaveEventLog onFailureEventLog(final EventSource eventSource, final Throwable t,final String responseString){
        try {
            String errorMsg = null;
            if(Objects.nonNull(t)){
                errorMsg = t.getMessage();
            }
            JSONObject requestParam = this.getRequestParam(eventSource);
            requestParam.put("assistantCode",sseEventParams.getFusionAssistant().getAssistantId());
            return AniaEventLogBuilder.anAniaEventLog()
                    .withEventId(sseEventParams.getId())
                    .withEventName(this.getClass().getName())
                    .withEventSource(sseEventParams.getTraceId())
                    .withEventType(1)
                    .withRequestUrl(eventSource.request().url().toString())
                    .withErrorMsg(errorMsg)
                    .withStatus(1)
                    .withTenantId(sseEventParams.getUser().getTenantId())
                    .withTenantName(sseEventParams.getUser().getTenantName())
                    .withUserId(sseEventParams.getUser().getUserId())
                    .withUserName(sseEventParams.getUser().getUserName())
                    .withRequestType("POST")
                    .withContent(requestParam)
                    .withRequestParam(BaseUseUtils.toJsonString(requestParam))
                    .withJsonResult(responseString)
                    .build();
        }catch (Exception ex){
            log.error("onFailureEventLog is error",ex);
        }
        return null;
    }

    /**
     * Returns null for a missing response or body, or when reading fails; otherwise it returns the
     * whole body as a string, which consumes it.
     */
    protected String responseString(final Response response){
        try {
            String result = null;
            if(Objects.nonNull(response)){
                ResponseBody body = response.body();
                if(Objects.nonNull(body)){
                    result = body.string();
                }
            }
            return result;
        }catch (Exception ex){
            log.error("responseString is error",ex);
        }
        return null;
    }

    /**
     * Runs when the upstream stream ends. It drops the EventSource from AgentContext. If the
     * client emitter still exists, buildEvent is not true and noSupplyTerminate returns false, it
     * sends the no-response text and marks the turn as failed.
     */
    public void onClosed( final EventSource eventSource) {
        log.info("AgentEventSourceListener.onClosed sseEventParams:{}", sseEventParams);
        SseEmitter sseEmitter = null;
        // Stays true unless the substitute error answer is sent, and decides between CHAT_DONE and
        // CHAT_FAILED.
        boolean success = true;
        String sseEmitterId = sseEventParams.getId();
        try {
            AgentContext.removeAgentEventSource(sseEmitterId);
            sseEmitter = AgentContext.getSseEmitter(sseEmitterId);
            //没有正常结束，且上下文中没有设置答案，则返回异常
            if (Objects.nonNull(sseEmitter) && !BooleanUtils.isTrue(buildEvent)) {
                if (!SseEventContext.noSupplyTerminate(sseEmitterId)) {
                    success = false;
                    String errorMsg = defaultErrorMsg(SEE_RESPONSE_FAILED);
                    EventData eventData = new EventData(SseEventlEnum.MESSAGE_DELTA.getEvent(), SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(), SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(), errorMsg);
                    sseEventDataService.saveEventDataLog(sseEventParams, eventData);
                    SseEventContext.setAnswer(sseEmitterId, eventData);
                    SseEmitterUtils.send(sseEmitter, eventData);
                }
            }
        } catch (Exception ex) {
            log.error("AgentEventSourceListener.onClosed is error sseEventParams:{}", BaseUseUtils.toJsonString(sseEventParams), ex);
        } finally {
            if (Objects.nonNull(sseEmitter)) {
                chatComplete(sseEmitter);
                sendAnswerDone(sseEmitter, success);
            }
            // Clears the MDC entries set in onOpen so the trace id does not stay on the callback
            // thread.
            MdcUtil.clear();
        }
    }

    /**
     * Sends CHAT_DONE when success is true and CHAT_FAILED otherwise, with no data. It sends by
     * emitter id rather than through the passed emitter, and the finally block completes the
     * emitter even if the send throws IOException.
     */
    protected void sendAnswerDone(SseEmitter sseEmitter,boolean success) {
        EventData eventData = new EventData(success?SseEventlEnum.CHAT_DONE.getEvent():SseEventlEnum.CHAT_FAILED.getEvent(),null);
        sseEventDataService.saveEventDataLog(sseEventParams, eventData);
        try {
            SseEmitterUtils.send(sseEventParams.getId(), eventData);
            SseEventContext.setAnswer(sseEventParams.getId(), eventData);
        } catch (IOException e) {
            log.error("AgentEventSourceListener.sendAnswerDone is error",e);
        } finally {
            sseEmitter.complete();
        }
    }

    /**
     * Saves, sends and records a CHAT_COMPLETED event with no data; an IOException is logged and
     * swallowed so the caller can still send the done event.
     */
    protected void chatComplete(SseEmitter sseEmitter) {
        try {
            EventData completed = new EventData(SseEventlEnum.CHAT_COMPLETED.getEvent(),null);
            sseEventDataService.saveEventDataLog(sseEventParams, completed);
            SseEmitterUtils.send(sseEmitter, completed);
            SseEventContext.setAnswer(sseEventParams.getId(), completed);
        } catch (IOException e) {
            log.error("AgentEventSourceListener.chatComplete is error sseEventParams:{}",BaseUseUtils.toJsonString(sseEventParams),e);
        }

    }
    /**
     * Reads the JSONObject attached to the request as an OkHttp tag, which is null when none was
     * attached.
     */
    private JSONObject getRequestParam(EventSource eventSource){
        Request request = eventSource.request();
        return request.tag(JSONObject.class);
    }
    /**
     * Falls back to the CN locale code when the Accept-Language header is blank, then turns
     * hyphens into underscores, so zh-TW becomes zh_TW.
     */
    protected String getLanguage(EventSource eventSource) {
        Request request = eventSource.request();
        String language = request.header("Accept-Language");
        if (StringUtils.isBlank(language)) {
            language = LocalsEnum.CN.getCode();
        }
        return language.replace("-", "_");
    }

    /**
     * Parses the body as JSON and takes its message field, so {"message":"quota exceeded"} gives
     * quota exceeded. A blank body, invalid JSON or a missing or blank field falls back to
     * defaultErrorMsg(null), the generic request-failed text.
     */
    protected String getErrorMsg(String responseString) {
        String errorMsg = null;
        try {
            if (StringUtils.isNotBlank(responseString)) {
                log.info("AgentEventSourceListener.getErrorMsg responseBody:{}", responseString);
                JSONObject result = JSON.parseObject(responseString);
                errorMsg = MapUtils.getString(result, "message");
            }
        } catch (Exception e) {
            log.error("AgentEventSourceListener.getErrorMsg is error", e);
        } finally {
            if (StringUtils.isBlank(errorMsg)) {
                errorMsg = defaultErrorMsg(null);
            }
        }
        return errorMsg;
    }

    /**
     * Each case returns simplified-Chinese text when LocalsEnum.isCn accepts the request language,
     * and the traditional-Chinese version otherwise.
     */
    protected String defaultErrorMsg(Integer type) {
        //区分已连接成功，但是返回数据异常
        if (Objects.equals(SEE_RESPONSE_FAILED, type)) {
            return LocalsEnum.isCn(sseEventParams.getLanguage()) ?
                    "抱歉，您请求访问的智能助理暂无响应，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。" :
                    "抱歉，您請求訪問的智能助理暫無響應，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
        } else if (Objects.equals(SEE_ERROR_DATA_ANALYSIS, type)) {
            return LocalsEnum.isCn(sseEventParams.getLanguage()) ?
                    "抱歉，您请求访问的智能助理返回数据解析异常，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。" :
                    "抱歉，您請求訪問的智能助理返回數據解析异常，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
        } else {
            return LocalsEnum.isCn(sseEventParams.getLanguage()) ?
                    "抱歉，您请求访问的智能助理请求失败，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。" :
                    "抱歉，您請求訪問的智能助理請求失敗，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
        }
    }


}

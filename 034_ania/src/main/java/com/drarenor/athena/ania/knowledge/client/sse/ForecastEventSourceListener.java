/*
 * Relays an upstream OkHttp server-sent-event stream of JSON answer chunks to the client
 * SseEmitter registered in KnowledgeContext under the session id from sseEventParams. onEvent
 * parses each chunk, drops empty, failed or finished ones, logs the text delta through
 * SseEventDataService, sends it, and then records it as the current answer in SseEventContext.
 * onClosed and onFailure end the exchange: they may push a localized "no response" message built
 * from the assistant's name map, then finish the emitter with chatComplete and sendAnswerDone.
 * Each callback looks the emitter up again by id, so its lifetime is governed by KnowledgeContext
 * rather than by this listener.
 */
package com.drarenor.athena.ania.knowledge.client.sse;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.knowledge.context.KnowledgeContext;
import com.drarenor.athena.ania.knowledge.context.SseEventContext;
import com.drarenor.athena.ania.knowledge.server.SseEventDataService;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.Assistant;
import com.drarenor.athena.ania.util.BaseUseUtils;
import com.drarenor.athena.ania.util.SseEmitterUtils;

import java.io.IOException;
import java.net.SocketException;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import okhttp3.Response;
import okhttp3.sse.EventSource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * SSE事件源监听器 - 预测助理专用
 * 继承CommonEventSourceListener，用于处理服务器推送事件
 * 主要功能：处理答案消息事件、处理连接关闭事件、处理连接失败事件
 */
@Slf4j
public class ForecastEventSourceListener extends CommonEventSourceListener {
    
    /**
     * 构造函数 - 预测助理专用
     * @param sseEventParams SSE事件参数对象，包含会话信息和助理配置
     * @param sseEventDataService SSE事件数据服务，用于保存事件日志和发送响应
     */
    public ForecastEventSourceListener(SseEventParams sseEventParams, SseEventDataService sseEventDataService) {

        // Both fields are assigned here but not declared in this class, so they come from
        // CommonEventSourceListener, and every callback below reads them.
        this.sseEventParams = sseEventParams;
        this.sseEventDataService = sseEventDataService;
    }

    /**
     * 处理服务器推送事件
     * 当收到服务器的事件消息时，解析数据并转发给客户端
     * @param eventSource 事件源对象，用于取消连接
     * @param id 事件ID
     * @param type 事件类型
     * @param data 事件数据，通常为JSON格式的响应内容
     */
    @Override
    public void onEvent(EventSource eventSource, String id, String type, String data) {
        log.info("ForecastEventSourceListener.onEvent id:{},type:{},data:{}", id, type, data);
        
        // 检查事件数据是否为空，空数据直接返回
        if (StringUtils.isEmpty(data)) {
            // An empty payload returns before any lookup, logging or sending, so it leaves no
            // trace apart from the info log above.
            return;
        }

        // 解析事件数据为JSON对象
        JSONObject knowledgeBaseAnswer = JSONObject.parseObject(data);

        // 提取成功状态和完成状态
        Boolean success = knowledgeBaseAnswer.getBoolean("success");
        // getBoolean yields null for an absent key; for example {"success":true,"data":"Hi"} is
        // forwarded, while {"success":false} or {"finish":true} is dropped.
        Boolean finish = knowledgeBaseAnswer.getBoolean("finish");
        
        // 如果处理失败或已完成，直接返回
        if (Boolean.FALSE.equals(success) || Boolean.TRUE.equals(finish)) {
            // This is (success is non-null and false) OR (finish is non-null and true). A missing
            // "finish" field counts as not finished, so the delta is still forwarded.
            return;
        }
        // 获取SSE连接ID，用于关联客户端连接
        String sseEmitterId = sseEventParams.getId();

        // 构建事件数据对象
        EventData eventData = new EventData(SseEventlEnum.MESSAGE_DELTA.getEvent());

        // 提取消息内容
        String message = knowledgeBaseAnswer.getString("data");

        // 检查消息内容是否为空
        if (StringUtils.isEmpty(message)) {
            // The id and the EventData are prepared before this check, but nothing is logged or
            // sent when the "data" field is absent or empty.
            return;
        }

        // 包装消息内容，设置为答案类型和文本格式
        eventData.setData(new EventData.EventMessage(SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(),
                SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(), message));
        
        // 保存事件数据日志
        sseEventDataService.saveEventDataLog(sseEventParams, eventData);

        // 获取SSE发射器，用于向客户端发送数据
        SseEmitter sseEmitter = KnowledgeContext.getSseEmitter(sseEmitterId);
        
        // 如果发射器为空，取消事件源并清理上下文
        if (sseEmitter == null) {
            // With no emitter under this id there is no client to forward to, so the upstream
            // request is cancelled and its stored event source is removed from KnowledgeContext.
            eventSource.cancel();
            KnowledgeContext.removeKnowledgeEventSource(sseEmitterId);
        }

        // setAnswer runs only after send returns normally, so the recorded answer holds the last
        // delta that was actually sent.
        try {
            // 发送事件数据给客户端
            SseEmitterUtils.send(sseEmitter, eventData);
            // 记录答案数据
            SseEventContext.setAnswer(sseEmitterId, eventData);
        } catch (IOException e) {
            // 发送失败时记录错误日志
            log.error("SceneEventSourceListener.onEvent is error id:{},type:{},data:{}", id, type, data, e);

            // 清理资源
            KnowledgeContext.removeKnowledgeEventSource(sseEmitterId);
            // Cleanup order on a send failure: drop the stored source, stop the upstream stream,
            // then close the client side and mark the answer as not successful.
            eventSource.cancel();
            // 完成SSE连接并发送完成标志
            chatComplete(sseEmitter);
            sendAnswerDone(sseEmitter, false);
        }
    }

    /**
     * 处理连接关闭事件
     * 当SSE连接关闭时调用，负责清理资源和发送结束标志
     * @param eventSource 事件源对象
     */
    @Override
    public void onClosed(final EventSource eventSource) {
        log.info("SceneEventSourceListener.onClosed sseEventParams:{}", sseEventParams);
        
        // Declared outside the try so the finally block can still complete the emitter after an
        // exception; success stays true unless the fallback-message branch runs.
        SseEmitter sseEmitter = null;
        boolean success = true;
        try {
            // 获取SSE连接ID
            String sseEmitterId = sseEventParams.getId();
            // 清理事件源上下文
            KnowledgeContext.removeKnowledgeEventSource(sseEmitterId);

            // 获取SSE发射器
            sseEmitter = KnowledgeContext.getSseEmitter(sseEmitterId);
            if (sseEmitter != null) {
                // 不满足noSupplyTerminate时，发送暂无响应的错误提示
                if (!SseEventContext.noSupplyTerminate(sseEmitterId)) {
                    String language = getLanguage(eventSource);
                    Map<String, Map<String, Object>> lang = sseEventParams.getAssistant().getLang();
                    Map<String, Object> nameMap = lang.get("name");
                    // If the assistant's name map has no entry for the resolved language, the
                    // default name is used; an exception raised here is caught below, and the
                    // finally block still closes the emitter.
                    String name = nameMap.getOrDefault(language, "预测助理").toString();
                    success = false;
                    // LocalsEnum.isCn selects the simplified-Chinese text; any other language gets
                    // the traditional-Chinese text.
                    String errorMsg = LocalsEnum.isCn(language) ? "抱歉，您请求访问的"+name+"暂无响应，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。" :
                            "抱歉，您請求訪問的"+name+"暫無響應，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";

                    EventData eventData = new EventData(SseEventlEnum.MESSAGE_DELTA.getEvent(),
                            SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(),
                            SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(),
                            errorMsg);
                    
                    sseEventDataService.saveEventDataLog(sseEventParams, eventData);
                    SseEventContext.setAnswer(sseEmitterId, eventData);
                    // Unlike onEvent, this path logs and records the message before sending it.
                    SseEmitterUtils.send(sseEmitter, eventData);
                }
            } else {
                // 清理答案状态
                KnowledgeContext.removeAnswerStatus(sseEmitterId);
            }

        } catch (Exception ex) {
            log.error("ForecastEventSourceListener.onClosed is error sseEventParams:{}", BaseUseUtils.toJsonString(sseEventParams), ex);
        } finally {
            // 确保在finally块中完成连接和发送完成标志
            if (Objects.nonNull(sseEmitter)) {
                // Runs after success or after a caught exception, but only when an emitter was
                // found.
                chatComplete(sseEmitter);
                sendAnswerDone(sseEmitter, success);
            }
        }
    }

    /**
     * 处理连接失败事件
     * 当SSE连接发生错误时调用，负责错误处理和清理资源
     * @param eventSource 事件源对象
     * @param t 异常对象
     * @param response HTTP响应对象
     */
    @Override
    public void onFailure(final EventSource eventSource, final Throwable t, final Response response) {
        log.error("ForecastEventSourceListener.onFailure:{} response:{},sseEventParams:{}", t, response, sseEventParams);

        // 获取SSE连接ID和发射器
        String sseEmitterId = sseEventParams.getId();
        // Fetched before the try so the finally block can use it; that block also runs on every
        // early return below, including the SocketException one.
        SseEmitter sseEmitter = KnowledgeContext.getSseEmitter(sseEmitterId);
        try {
            // 如果是套接字异常，不处理
            if (t instanceof SocketException) {
                // Even on this return, finally still completes the emitter and sends a done flag
                // with false.
                return;
            }

            // 获取助理信息和语言设置，构建错误消息
            Assistant assistant = sseEventParams.getAssistant();

            String language = getLanguage(eventSource);
            Map<String, Map<String, Object>> lang = assistant.getLang();
            Map<String, Object> nameMap = lang.get("name");
            String name = nameMap.getOrDefault(language, "预测助理").toString();
            String answer = LocalsEnum.isCn(language) ? "抱歉，您请求访问的"+name+"暂无响应，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。" :
                    "抱歉，您請求訪問的"+name+"暫無響應，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
            // 检查响应状态和异常类型
            if (!Objects.isNull(response) && response.isSuccessful()) {
                // 处理ResponseBodyEmitter已完成的异常
                if (t instanceof IllegalStateException && t.getMessage().startsWith("ResponseBodyEmitter has already completed")) {
                    // Silent exit only when the response is non-null and successful and the error
                    // is an IllegalStateException with that message; every other failure falls
                    // through and sends the fallback text.
                    return;
                }
            }

            // 如果答案不为空，发送错误消息给客户端
            if (StringUtils.isNotBlank(answer)) {
                // answer is always a non-blank concatenation at this point, so this branch runs
                // whenever control reaches it.
                EventData eventData = new EventData(SseEventlEnum.MESSAGE_DELTA.getEvent());

                eventData.setData(new EventData.EventMessage(SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(),
                        SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(),
                        answer));
                sseEventDataService.saveEventDataLog(sseEventParams, eventData);
                SseEventContext.setAnswer(sseEmitterId, eventData);
                SseEmitterUtils.send(sseEmitter, eventData);
            }
        } catch (Exception e) {
            log.error("ForecastEventSourceListener.onFailure is error sseEmitterId:{}", sseEmitterId, e);
        } finally {
            // 确保在finally块中完成连接和发送完成标志
            chatComplete(sseEmitter);
            // The done flag is always false here, whatever branch above was taken.
            sendAnswerDone(sseEmitter, false);
        }
    }
}

/*
 * Relays a streamed knowledge-base answer from an OkHttp server-sent-event connection to the
 * client's SseEmitter. It keeps the running answer text, the attachment list and the answer status
 * in KnowledgeContext, keyed by the messageId found in the request's JSONObject tag. onOpen
 * registers the event source, and onEvent turns each event into a JSON payload: raw text for the
 * "private" knowledge type, or parsed status and message otherwise. onEvent then forwards the
 * payload and adds it to the stored answer or attachment list. onClosed and onFailure unregister
 * and complete the emitter. onFailure first sends a localized fallback text if no answer exists
 * yet, chosen by HTTP status, content type or the error body's message.
 */
package com.drarenor.athena.ania.knowledge.client.sse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.configuration.KnowledgeAccountConfig;
import com.drarenor.athena.ania.knowledge.context.KnowledgeContext;

import java.io.IOException;
import java.util.Objects;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * <h3>知识库问答——sse监听</h3>
 **/
@Slf4j
public class KnowledgeEventSourceListener extends EventSourceListener {

    @Resource
    private KnowledgeAccountConfig knowledgeAccountConfig;

    @Override
    public void onOpen(final EventSource eventSource, final Response response) {
        log.info("建立sse连接...");
        // Every callback recovers the same id from the request tag; onEvent and onClosed later
        // remove this event source by that key.
        String sseEmitterId = getSseEmitterId(eventSource);
        KnowledgeContext.setKnowledgeEventSource(sseEmitterId, eventSource);
    }

    @Override
    public void onEvent(EventSource eventSource, String id, String type, String data) {
        log.info("KnowledgeEventSourceListener.onEvent id:{},type:{},data:{}", id, type, data);
        // Null or empty data is ignored entirely, without touching the answer status.
        if (StringUtils.isNotEmpty(data)) {
            String sseEmitterId = getSseEmitterId(eventSource);
            // The status becomes "answer" before any filtering, so even events skipped below mark
            // the answer as in progress.
            KnowledgeContext.setAnswerStatus(sseEmitterId, "answer");
            JSONObject answerContent;

            String knowledgeType = getKnowledgeType(eventSource);
            // For the private type the data is raw text, and the payload is always built with
            // status "running".
            if ("private".equals(knowledgeType)) {
                // 状态为success或附件，忽略
                if ("status".equals(type) && "success".equals(data) || "file".equals(type)) {
                    return;
                }
                answerContent = KnowledgeContext.buildData(type, "running", data);
            } else {
                // Non-private data must be a JSON object; its status and message fields become the
                // payload.
                JSONObject knowledgeBaseAnswer = JSONObject.parseObject(data);
                String status = knowledgeBaseAnswer.getString("status");
                if ("file".equals(type)) {
                    String message = knowledgeBaseAnswer.getString("message");
                    // message为空，返回
                    if (StringUtils.isEmpty(message)) {
                        return;
                    }
                    // The file message is kept as received because it is parsed as a JSON array of
                    // attachments after sending.
                    answerContent = new JSONObject().fluentPut("msg", message).fluentPut("status", status).fluentPut("event", type);
                } else {
                    // Backticks are stripped before the emptiness check, so data whose message is
                    // "``" is skipped.
                    String message = knowledgeBaseAnswer.getString("message").replace("`", "");
                    if (StringUtils.isEmpty(message)) {
                        return;
                    }
                    answerContent = KnowledgeContext.buildData(type, status, message);
                }
            }

            SseEmitter sseEmitter = KnowledgeContext.getSseEmitter(sseEmitterId);
            // With no emitter registered under this id, nothing can be delivered, so the upstream
            // stream is cancelled and unregistered.
            if (sseEmitter == null) {
                eventSource.cancel();
                KnowledgeContext.removeKnowledgeEventSource(sseEmitterId);
                return;
            }

            try {
                // The chunk is stored only after a successful send, so the stored answer never
                // holds text the client did not receive.
                sseEmitter.send(SseEmitter.event().data(answerContent));

                // 设置答案
                String msg = answerContent.getString("msg");
                // 附件
                if ("file".equals(type)) {
                    JSONArray referencedAttachment = KnowledgeContext.getReferencedAttachments(sseEmitterId);
                    JSONArray objects = JSONArray.parseArray(msg);
                    if (CollectionUtils.isNotEmpty(referencedAttachment)) {
                        // A later attachment batch is merged into the stored list, e.g. [a,b]
                        // then [c] gives [a,b,c].
                        referencedAttachment.addAll(objects);
                        KnowledgeContext.setReferencedAttachments(sseEmitterId, referencedAttachment);
                    } else {
                        KnowledgeContext.setReferencedAttachments(sseEmitterId, objects);
                    }
                } else {
                    // 答案
                    String answer = KnowledgeContext.getAnswer(sseEmitterId);
                    if (Objects.nonNull(answer)) {
                        // Text chunks accumulate in arrival order, e.g. a stored "Hel" plus msg
                        // "lo" is saved as "Hello".
                        StringBuffer sb = new StringBuffer(answer);
                        sb.append(msg);
                        KnowledgeContext.setAnswer(sseEmitterId, sb.toString());
                    } else {
                        KnowledgeContext.setAnswer(sseEmitterId, msg);
                    }
                }

            } catch (IOException e) {
                log.error("KnowledgeEventSourceListener.onEvent is error id:{},type:{},data:{}", id, type, data, e);
                // On a failed send, the event source is unregistered and cancelled, and the
                // emitter is completed so the client response ends.
                KnowledgeContext.removeKnowledgeEventSource(sseEmitterId);
                eventSource.cancel();
                sseEmitter.complete();
            }
        }
    }

    @Override
    public void onClosed(final EventSource eventSource) {
        // A normal close completes a still-registered emitter; if none remains, only the answer
        // status is cleared.
        String sseEmitterId = getSseEmitterId(eventSource);
        KnowledgeContext.removeKnowledgeEventSource(sseEmitterId);
        SseEmitter sseEmitter = KnowledgeContext.getSseEmitter(sseEmitterId);
        if (sseEmitter != null) {
            sseEmitter.complete();
        } else {
            KnowledgeContext.removeAnswerStatus(sseEmitterId);
        }
    }

    @Override
    public void onFailure(final EventSource eventSource, final Throwable t, final Response response) {
        // response may be null when the failure is a network error, in which case the no-response
        // text is sent if no answer was produced yet.
        log.error("KnowledgeEventSourceListener.onFailure:{} response:{}", t, response);

        String sseEmitterId = getSseEmitterId(eventSource);
        // The finally block completes this emitter when it still exists.
        SseEmitter sseEmitter = KnowledgeContext.getSseEmitter(sseEmitterId);
        try {
            // 判断状态码
            if (response == null || !response.isSuccessful()) {
                String language = getLanguage(eventSource);
                String answer;
                // 429超过访问量
                if (response != null && response.code() == 429) {
                    // isCn selects the simplified-Chinese text; every other language gets the
                    // traditional-Chinese one.
                    answer = LocalsEnum.isCn(language) ? "抱歉，当前系统访问量过高，建议您稍后再尝试，感谢您的理解！"
                            : "抱歉，當前系統訪問量過高，建議您稍後再嘗試，感謝您的理解！";
                } else {
                    answer = LocalsEnum.isCn(language) ? "抱歉，您请求访问的知识库暂无响应，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。"
                            : "抱歉，您請求訪問的知識庫暫無響應，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
                }
                // The fallback is sent only when nothing has been answered yet, so a partial
                // answer is not replaced.
                if (StringUtils.isBlank(KnowledgeContext.getAnswer(sseEmitterId))) {
                    sendAnswer(sseEmitter, answer);
                    KnowledgeContext.setAnswer(sseEmitterId, answer);
                }
                return;
            }

            ResponseBody responseBody = response.body();
            MediaType contentType = responseBody.contentType();
            // 事件流响应：尚无答案时返回解析异常提示
            if (contentType != null && "text".equals(contentType.type()) && contentType.subtype().equals("event-stream")) {

                String answer = KnowledgeContext.getAnswer(sseEmitterId);
                if (StringUtils.isBlank(answer)) {
                    String language = getLanguage(eventSource);
                    answer = LocalsEnum.isCn(language) ? "抱歉，您请求访问的知识库返回数据解析异常，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。"
                            : "抱歉，您請求訪問的知識庫返回數據解析异常，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
                    sendAnswer(sseEmitter, answer);
                    KnowledgeContext.setAnswer(sseEmitterId, answer);
                }

                return;
            }

            // ResponseBodyEmitter 已完成时的 IllegalStateException 不做处理
            if (t instanceof IllegalStateException && t.getMessage().startsWith("ResponseBodyEmitter has already completed")) {
                return;
            }

            String language = getLanguage(eventSource);
            // In any other successful response, the body's "message" field becomes the text sent
            // to the client.
            String answer = getErrorMsg(responseBody, language);
            if (StringUtils.isBlank(KnowledgeContext.getAnswer(sseEmitterId))) {
                sendAnswer(sseEmitter, answer);
                KnowledgeContext.setAnswer(sseEmitterId, answer);
            }

        } catch (Exception e) {
            // Exceptions here, including IOException from sendAnswer, are only logged, so the
            // finally block always runs.
            log.error("KnowledgeEventSourceListener.onFailure is error sseEmitterId:{}", sseEmitterId, e);
        } finally {
            // Runs on every path, including the early returns, so the status always ends as "fail"
            // and any remaining emitter is closed.
            KnowledgeContext.setAnswerStatus(sseEmitterId, "fail");
            if (sseEmitter != null) {
                sseEmitter.complete();
            }
        }
    }

    private void sendAnswer(SseEmitter sseEmitter, String answer) throws IOException {
        // Fallback and error texts go out as a final payload of type "answer" with status
        // "success".
        sseEmitter.send(SseEmitter.event().data(KnowledgeContext.buildData("answer", "success", answer)));
    }

    private String getSseEmitterId(EventSource eventSource) {
        // The request must carry a JSONObject tag; its "messageId" is the key shared by the
        // emitter and all KnowledgeContext entries.
        Request request = eventSource.request();
        JSONObject param = request.tag(JSONObject.class);
        return param.getString("messageId");
    }

    private String getKnowledgeType(EventSource eventSource) {
        Request request = eventSource.request();
        JSONObject param = request.tag(JSONObject.class);
        return param.getString("knowledgeType");
    }

    private String getLanguage(EventSource eventSource) {
        Request request = eventSource.request();
        // If the header is missing, the CN code is used; hyphens become underscores, e.g. "zh-TW"
        // becomes "zh_TW".
        String language = request.header("Accept-Language");
        if (StringUtils.isBlank(language)) {
            language = LocalsEnum.CN.getCode();
        }
        language = language.replace("-", "_");
        return language;
    }

    private String getErrorMsg(ResponseBody responseBody, String language) {
        String errorMsg = null;
        try {
            // string() reads the whole body, so the body can be read only once here.
            String string = responseBody.string();
            log.info("KnowledgeEventSourceListener.getErrorMsg responseBody:{}", string);
            JSONObject result = JSON.parseObject(string);
            errorMsg = MapUtils.getString(result, "message");
        } catch (Exception e) {
            log.error("KnowledgeEventSourceListener.getErrorMsg is error", e);
        } finally {
            // A blank message, unparsable JSON or a read error all end in the localized
            // request-failed text.
            if (StringUtils.isBlank(errorMsg)) {
                errorMsg = LocalsEnum.isCn(language) ? "抱歉，您请求访问的知识库请求失败，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。"
                        : "抱歉，您請求訪問的知識庫請求失敗，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
            }
            return errorMsg;
        }
    }

}
